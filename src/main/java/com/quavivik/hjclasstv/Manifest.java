/*
 * Holds a custom permission name as a string constant for code use.
 */
package com.quavivik.hjclasstv;

public final class Manifest {
	public static final class permission {
		public static final String DEVICE_STATE = "com.ut.permission.DEVICE_STATE";
	}
}
