package moo.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Serves one client of a hosted server, in the protocol that mooclickMooPlayerThread speaks: an
 * opcode byte, then the fields; ints of 4 bytes and shorts of 2, little-endian; text as an int
 * length and then one byte a char.
 */
public class mooclickMooServerThread extends Thread {

	/**
	 * Static, so ids are shared by every server in the VM. Connections and sessions never share an
	 * id.
	 */
	private static int lastId = 0;

	private Socket socket;
	private mooclickMooServer server;
	private mooclickMooConnection connection;
	private DataInputStream in;
	private OutputStream out;
	private int bytesRead;

	public mooclickMooServerThread(Socket _socket, mooclickMooServer _server) throws IOException {
		super("MooServerThread");
		socket = _socket;
		server = _server;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/**
	 * Connection and session ids: unique on every server, and never 0, which means the server.
	 */
	private static synchronized int newId() {
		return ++lastId;
	}

	/**
	 * Reads the client's messages until its socket ends or fails; then the connection is destroyed.
	 */
	public void run() {
		// The id is taken before the client names itself, because it is sent in the greeting.
		int id = newId();
		try {
			// The greeting is MOTD then version and id. It goes out before any client message is
			// read.
			send(10, server.GetMOTD());
			send(12, (short) server.GetVersion(), id);
			while (true) {
				int opcode = in.readUnsignedByte();
				// Counts the opcode byte. The read helpers add each field's size, giving the
				// packet size for the statistics.
				bytesRead = 1;
				switch (opcode) {
					case 12: // Name
						short version = readShort();
						connection = new mooclickMooConnection(id, readText(), socket.getInetAddress().getHostAddress(), server, this);
						connection.SetVersion(version);
						// The connection is listed before OnNewConnection runs, so the handler can
						// find it on the server.
						server.AddConnection(connection);
						server.OnNewConnection(connection);
						break;
					case 2: // Text to the server
						short subchannel = readShort();
						server.OnMsgFromClient(connection, readText(), subchannel);
						break;
					case 1: // Text to a channel
						subchannel = readShort();
						relay(connection.FindSession(readInt()), 0, readText(), subchannel);
						break;
					case 3: // Text to one user; the player's keep-alive names no session, so it is dropped
						subchannel = readShort();
						mooclickMooSession session = connection.FindSession(readInt());
						int recipient = readInt();
						relay(session, recipient, readText(), subchannel);
						break;
					case 4: // Sign on
						signOn(readText());
						break;
					case 5: // Sign off
						session = connection.FindSession(readInt());
						if (session != null)
							session.RemoveConnection(connection);
						break;
					case 11: // Rename
						connection.SetName(readText());
						break;
					default:
						// Fields of an unknown message cannot be parsed, so whatever has already
						// arrived is discarded.
						in.skip(in.available());
						break;
				}
				// Packets read before the Name message are not counted.
				if (connection != null)
					connection.readPacket(bytesRead);
			}
		} catch (Exception e) {
		}
		// Only a connection that named itself was added to the server, so only that one is
		// destroyed.
		if (connection != null)
			server.DestroyConnection(connection);
		CloseSocket();
	}

	/**
	 * Joins the session of that name, or makes it with this connection as its master. The joiner
	 * is told of itself and then of each member already there; each of those of the joiner.
	 */
	private void signOn(String name) {
		mooclickMooSession session;
		boolean created = false;
		// Find and create happen under the server's lock. Two clients signing on to the same new
		// name therefore get one session.
		synchronized (server) {
			session = server.FindSession(name);
			if (session == null) {
				session = new mooclickMooSession(newId(), name, server);
				server.AddSession(session);
				created = true;
			}
			session.AddConnection(connection);
		}
		// The joiner hears of itself first, with the master's id. Sends happen outside the lock.
		send(8, connection.GetId(), session.GetId(), masterId(session), connection.GetName(), connection.GetClientIP(), session.GetName());
		// The snapshot includes the joiner, which is skipped below.
		mooclickMooConnection[] members = session.members();
		for (int i = 0; i < members.length; i++) {
			if (members[i] != connection) {
				SendOnUserOn(members[i], session);
				members[i].SendOnUserJoin(connection, session);
			}
		}
		// OnSessionCreated comes before OnSessionJoined.
		if (created)
			server.OnSessionCreated(session, connection);
		server.OnSessionJoined(connection, session);
	}

	/**
	 * Sends text from this connection to every other member of the session, or to the one whose id
	 * is recipient when that is not 0. Text for a session the sender is not in is dropped.
	 */
	private void relay(mooclickMooSession session, int recipient, String text, short subchannel) {
		if (session == null)
			return;
		mooclickMooConnection[] members = session.members();
		for (int i = 0; i < members.length; i++)
			if (members[i] != connection && (recipient == 0 || recipient == members[i].GetId()))
				members[i].SendUserText(session.GetId(), connection.GetId(), text, subchannel);
	}

	private static int masterId(mooclickMooSession session) {
		mooclickMooConnection master = session.GetMasterConnection();
		// 0 when the session has no master.
		return master == null ? 0 : master.GetId();
	}

	public void SendTextFromServer(String text, int subchannel) {
		// Session 0 and sender 0 mark the text as coming from the server.
		SendTextFromUser(0, 0, text, subchannel);
	}

	public void SendTextFromUser(int sessionId, int fromId, String text, int subchannel) {
		send(1, (short) subchannel, sessionId, fromId, text);
	}

	public void SendOnUserOn(mooclickMooConnection user, mooclickMooSession session) {
		send(7, user.GetId(), session.GetId(), masterId(session), user.GetName(), user.GetClientIP());
	}

	public void SendOnUserJoin(mooclickMooConnection user, mooclickMooSession session) {
		send(6, user.GetId(), session.GetId(), masterId(session), user.GetName(), user.GetClientIP());
	}

	public void SendOnUserLeft(mooclickMooConnection user, mooclickMooSession session) {
		send(5, user.GetId(), session.GetId(), masterId(session));
	}

	public void SendNameChange(mooclickMooConnection user) {
		send(11, user.GetId(), user.GetName());
	}

	public void CloseSocket() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Writes one message whole: a Short as 2 bytes, an Integer as 4, a String as its length and
	 * its chars.
	 */
	private synchronized void send(int opcode, Object... fields) {
		// The whole message is built first and written once under this thread's lock. Messages
		// sent from other threads therefore never interleave.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(opcode);
		for (int f = 0; f < fields.length; f++) {
			if (fields[f] instanceof String) {
				String text = (String) fields[f];
				write(buffer, text.length(), 4);
				for (int i = 0; i < text.length(); i++)
					buffer.write(text.charAt(i));
			} else if (fields[f] instanceof Short) {
				write(buffer, ((Short) fields[f]).intValue(), 2);
			} else {
				// Any field that is not a String or Short must be an Integer, or the cast throws.
				write(buffer, ((Integer) fields[f]).intValue(), 4);
			}
		}
		try {
			out.write(buffer.toByteArray());
			out.flush();
			// Sends before the Name message are not counted.
			if (connection != null)
				connection.writePacket(buffer.size());
		} catch (IOException e) {
		}
	}

	private static void write(ByteArrayOutputStream buffer, int value, int size) {
		for (int i = 0; i < size; i++)
			buffer.write(value >> (8 * i));
	}

	private short readShort() throws IOException {
		bytesRead += 2;
		// DataInputStream reads big-endian, so the bytes are swapped to match the protocol.
		return Short.reverseBytes(in.readShort());
	}

	private int readInt() throws IOException {
		bytesRead += 4;
		return Integer.reverseBytes(in.readInt());
	}

	private String readText() throws IOException {
		// A negative length throws. That ends the connection the same way a closed socket does.
		byte[] text = new byte[readInt()];
		in.readFully(text);
		bytesRead += text.length;
		// ISO-8859-1 maps each byte to the char of the same value, the reverse of send.
		return new String(text, "ISO-8859-1");
	}
}
