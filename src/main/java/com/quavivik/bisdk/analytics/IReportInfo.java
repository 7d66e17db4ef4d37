package com.quavivik.bisdk.analytics;

/**
 * Marker for the payload of one report: the reporter models implement it, and AbsReport sends it.
 */
public interface IReportInfo {
}
