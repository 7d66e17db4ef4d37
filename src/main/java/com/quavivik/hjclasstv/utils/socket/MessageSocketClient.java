package com.quavivik.hjclasstv.utils.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Client that sends one string message and reads one string reply over a TCP socket. All network
 * work happens on background threads.
 */
public class MessageSocketClient {
	
	private volatile Socket socket;

	private volatile DataOutputStream dos;
	private volatile DataInputStream dis;
	private volatile boolean closed;
	private SocketClientCallback callback;
	
	public MessageSocketClient(SocketClientCallback callback,final String ip,final int port){
		
		this.callback=callback;
		// The connection is made asynchronously. If it fails, the callback gets onError and the
		// streams stay null; if close() came first, the new socket is closed at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket = new Socket(ip, port);
					dos= new DataOutputStream(socket.getOutputStream());
					dis= new DataInputStream(socket.getInputStream());
					if(closed)close();
				} catch (Exception e) {
					if(callback!=null)callback.onError(e.getMessage());
				}
			}
		}).start();
		
	}
	
	/**
	 * Closes the output stream, then the input stream, then the socket. Each step ignores its own
	 * IOException so the later steps still run.
	 */
	public void close(){
		closed=true;
		if(dos!=null)
		try {
			dos.close();
		} catch (IOException e) {
		}
		if(dis!=null)
		try {
			dis.close();
		} catch (IOException e) {
		}
		if(socket!=null)
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Each call starts a new thread with no ordering between calls; a call holds the streams from
	 * its write until its reply is read, so replies are not mixed. If the connection is not open
	 * yet, dos is null and the callback gets onError.
	 */
	public void sendMessage(final String msg){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String res;
					synchronized (MessageSocketClient.this) {
						dos.writeUTF(msg);
						// Blocks until the peer sends a reply in writeUTF format.
						res=dis.readUTF();
					}
					if(callback!=null)callback.onCallback(res);
				} catch (Exception e) {
					if(callback!=null)callback.onError(e.getMessage());
				}
			}
		}).start();
	}
	
	
}
