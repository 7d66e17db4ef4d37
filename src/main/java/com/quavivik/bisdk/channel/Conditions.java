package com.quavivik.bisdk.channel;

/**
 * When a feature may run; a feature without conditions (null) runs at once.
 */
public interface Conditions {
}
