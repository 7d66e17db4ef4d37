/*
 * Supplies a multipart part's length, file name and a stream of its data.
 */
package com.quavivik.hjclasstv.utils.http;

import java.io.IOException;
import java.io.InputStream;

/**
 *	MutipartEntity部分的Source
 */
public interface PartSource {
	long getLength();
	String getFileName();
	InputStream createInputStream() throws IOException;
}
