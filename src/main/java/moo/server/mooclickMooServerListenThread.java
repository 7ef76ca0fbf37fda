/*
 * Accepts client sockets for one server on its own thread and starts a separate protocol thread
 * for each one, until the listening socket is closed.
 */
package moo.server;

import java.net.ServerSocket;
import java.net.Socket;

public class mooclickMooServerListenThread extends Thread {

	private ServerSocket serverSocket;
	private mooclickMooServer server;

	public mooclickMooServerListenThread(ServerSocket _serverSocket, mooclickMooServer _server) {
		super("MooServerListenThread");
		serverSocket = _serverSocket;
		server = _server;
	}

	public void run() {
		// Closing the socket makes accept throw; the exception is dropped, and the loop then sees
		// isClosed and ends.
		while(!serverSocket.isClosed()) {
			yield();
			try {
				Socket socket = serverSocket.accept();
				mooclickMooServerThread protocol = new mooclickMooServerThread(socket,server);
				protocol.start();
			} catch (Exception e) {}
		}
	}

}
