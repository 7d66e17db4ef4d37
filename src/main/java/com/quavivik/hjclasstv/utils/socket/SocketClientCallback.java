/*
 * Receives a client's reply text, error messages and file-send progress.
 */
package com.quavivik.hjclasstv.utils.socket;

public interface SocketClientCallback {
	
	void onCallback(String message);
	void onError(String message);
	void onSendFile(int uuid,String path,long todo,long done,int progress);
	
}
