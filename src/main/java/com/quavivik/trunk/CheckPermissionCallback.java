package com.quavivik.trunk;

/**
 * Result of TrunkFileUtils.checkPermission: CODE_SUCCESS (0) or the refusing code.
 */
public interface CheckPermissionCallback {
	public void checkPermissionFinished(int code);
}
