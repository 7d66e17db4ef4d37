/*
 * Receives incoming message text, file-receive progress and error messages on a server.
 */
package com.quavivik.hjclasstv.utils.socket;

public interface SocketServerCallback {
	void onReceiveMessage(String message);
	void onReceiveFile(int uuid,String path,long todo,long done,int progress);
	void onError(String message);

}
