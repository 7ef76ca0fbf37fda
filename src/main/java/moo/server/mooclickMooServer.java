/*
 * Runs one listening server: it accepts sockets, keeps the lists of live connections and sessions,
 * and turns their life-cycle changes into events on the owning CRunmooclick object. Each hosted
 * server is linked into a chain that starts at thisObject.moo.headServer; hosting appends to the
 * chain and disconnecting unlinks from it. Client messages that start with one of the MOOGAME_INI
 * opcodes are handled here as INI-file reads or writes, and the reply goes back on subchannel 0;
 * any other message is raised as a client-message event. Both lists are synchronized lists, and
 * the code holds their locks while iterating them.
 */
package moo.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import moo.mooclickINI;
import moo.mooclickMooStats;

import obviRel.CRunmooclick;
import obviRel.mooclickCnds;

public class mooclickMooServer {

	/**
	 * Opcodes carried in the first byte of a client message; INIVALUE and INISTRING are the reply
	 * opcodes sent back for the two load requests.
	 */
	private static final int MOOGAME_INISAVEVALUE = 11;
	private static final int MOOGAME_INISAVESTRING = 12;
	private static final int MOOGAME_INILOADVALUE = 13;
	private static final int MOOGAME_INILOADSTRING = 14;
	private static final int MOOGAME_INIVALUE = 15;
	private static final int MOOGAME_INISTRING = 16;

	private ServerSocket serverSocket;
	private boolean isValid;
	private int version = 3;
	private String MessageOfTheDay;
	private String serverIP;
	private int serverPort;
	private List connectionList;
	private List sessionList;
	private Object pntObject;
	private long totalConnections;
	private long totalSessions;
	private CRunmooclick thisObject;
	private mooclickMooServer nextServer = null;
	private mooclickMooStats stats = new mooclickMooStats();

	public mooclickMooServer(CRunmooclick _thisObject) {
		serverSocket = null;
		isValid = false;
		MessageOfTheDay = "JMooClick";
		serverIP = "127.0.0.1";
		serverPort = 1203;
		connectionList = Collections.synchronizedList(new ArrayList(8));
		sessionList = Collections.synchronizedList(new ArrayList(8));
		pntObject = null;
		totalConnections = 0;
		totalSessions = 0;
		thisObject = _thisObject;
	}

	/**
	 * Works only while the server is not yet valid. If creating the socket throws, isValid stays
	 * false and the server is not added to the chain. The listen thread starts before isValid is
	 * set.
	 */
	public void HostServer(int port) {
		if (!isValid) {
			try {
				serverPort = port;
				serverSocket = new ServerSocket(serverPort);
				InetAddress IP = serverSocket.getInetAddress();
				// new ServerSocket(port) binds the wildcard address, so this records the wildcard
				// host address and not a specific interface.
				serverIP = IP.getHostAddress();
				mooclickMooServerListenThread listenThread = new mooclickMooServerListenThread(serverSocket, this);
				listenThread.start();
				isValid = true;
				// append this server to the end of the server chain
				mooclickMooServer prevServer = null;
				mooclickMooServer currServer;
				// Walks to the tail of the chain; prevServer is the last node when the loop ends,
				// and it is never null here because headServer is not null.
				if ( thisObject.moo.headServer == null) {
					thisObject.moo.headServer = this;
				} else {
					currServer = thisObject.moo.headServer;
					while (currServer!=null) {
						prevServer =currServer;
						currServer = currServer.getNextServer();
					}
					prevServer.nextServer = this;
				}
			} catch (Exception e) {
			}
		}
	}

	public void HostServer() {
		HostServer(1203);
	}

	public String GetServerIP() {
		return serverIP;
	}

	public String GetMOTD() {
		return MessageOfTheDay;
	}

	public int GetVersion() {
		return version;
	}

	public int GetPort() {
		return serverPort;
	}

	public int GetConnectionCount() {
		return connectionList.size();
	}

	public int GetSessionCount() {
		return sessionList.size();
	}

	public long GetTotalConnections() {
		return totalConnections;
	}

	public long GetTotalSessions() {
		return totalSessions;
	}

	public mooclickMooServer getNextServer() {
		return nextServer;
	}

	public void SetPrivateData(Object pntNewData) {
		pntObject = pntNewData;
	}

	public Object GetPrivateData() {
		return pntObject;
	}

	/**
	 * Holds the lock so the size check and the get see the same list; an out-of-range index gives
	 * null.
	 */
	public mooclickMooConnection GetConnection(int index) {
		synchronized(connectionList) {
			if (index >= 0)
				if (connectionList.size() > index)
					return (mooclickMooConnection) connectionList.get(index);

			return null;
		}
	}

	/**
	 * Matches by reference and returns the list index, or -1 when the connection is not listed.
	 */
	public int FindConnection(mooclickMooConnection pnt) {
		synchronized(connectionList) {
			for (int i=0; i<connectionList.size(); i++)
				if (pnt == connectionList.get(i))
					return i;

			return -1;
		}
	}

	public mooclickMooConnection FindConnection(int id) {
		synchronized(connectionList) {
			for (int i=0; i<connectionList.size(); i++)
				if (id == ((mooclickMooConnection) connectionList.get(i)).GetId())
					return (mooclickMooConnection) connectionList.get(i);

			return null;
		}
	}

	public mooclickMooSession GetSession(int index) {
		synchronized(sessionList) {
			if (index >= 0)
				if (sessionList.size() > index)
					return (mooclickMooSession) sessionList.get(index);

			return null;
		}
	}

	public int FindSession(mooclickMooSession pnt) {
		synchronized(sessionList) {
			for (int i=0; i<sessionList.size(); i++)
				if (pnt == sessionList.get(i))
					return i;

			return -1;
		}
	}

	public boolean IsValid() {
		return isValid;
	}

	public void SetMOTD(String text) {
		MessageOfTheDay = text;
	}

	/**
	 * Marks the server invalid and unlinks it from the chain before closing the socket. Closing
	 * the socket makes the listen thread's loop end. Sessions are then torn down before
	 * connections, and each raises its destroy or disconnect event before its list is cleared.
	 */
	public void Disconnect() {
		try {
			isValid = false;
			// unlink this server from the server chain
			mooclickMooServer prevServer = null;
			mooclickMooServer currServer;
			currServer = thisObject.moo.headServer;
			while (currServer!=null) {
				if (currServer != this) {
					prevServer =currServer;
					currServer = currServer.getNextServer();
				} else {
					// The server was the head, so the head moves to its successor; otherwise the
					// previous node skips over it.
					if (prevServer == null ) {
						thisObject.moo.headServer = currServer.getNextServer();
					} else {
						prevServer.nextServer = currServer.getNextServer();
					}
					break;
				}
			}
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {}
		synchronized(sessionList) {
			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				mooclickMooSession session = (mooclickMooSession) i.next();
				session.SetValid(false);
				session.RemoveAllConnections();
				OnSessionDestroyed(session);
			}
			sessionList.clear();
		}
		synchronized(connectionList) {
			Iterator i = connectionList.iterator();
			while (i.hasNext()) {
				mooclickMooConnection connection = (mooclickMooConnection) i.next();
				connection.SetValid(false);
				connection.Disconnect();
				OnDeadConnection(connection);
			}
			connectionList.clear();
		}
	}

	/**
	 * Tears down sessions and connections the same way Disconnect does, but leaves the listening
	 * socket and the server chain alone.
	 */
	public void DestroyAllConnections() {
		synchronized(sessionList) {
			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				mooclickMooSession session = (mooclickMooSession) i.next();
				session.SetValid(false);
				session.RemoveAllConnections();
				OnSessionDestroyed(session);
			}
			sessionList.clear();
		}
		synchronized(connectionList) {
			Iterator i = connectionList.iterator();
			while (i.hasNext()) {
				mooclickMooConnection connection = (mooclickMooConnection) i.next();
				connection.SetValid(false);
				connection.Disconnect();
				OnDeadConnection(connection);
			}
			connectionList.clear();
		}
	}

	public void DestroyAllSessions() {
		synchronized(sessionList) {
			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				mooclickMooSession session = (mooclickMooSession) i.next();
				session.SetValid(false);
				session.RemoveAllConnections();
				OnSessionDestroyed(session);
			}
			sessionList.clear();
		}
	}

	/**
	 * remove returns true only the first time, so calling this twice on one session fires
	 * OnSessionDestroyed only once.
	 */
	public void DestroySession(mooclickMooSession session) {
		session.SetValid(false);
		if (sessionList.remove(session)) {
			session.RemoveAllConnections();
			OnSessionDestroyed(session);
		}
	}

	/**
	 * The connection is made invalid first, so sign-off notices are not sent to it. Sign-off and
	 * the dead-connection event happen only if it was still listed, but the socket is closed in
	 * every case.
	 */
	public void DestroyConnection(mooclickMooConnection connection) {
		connection.SetValid(false);
		if (connectionList.remove(connection)) {
			connection.SignOffAll();
			OnDeadConnection(connection);
		}
		connection.Disconnect();
	}

	public void SendText(String text, int subchannel) {
		synchronized(connectionList) {
			Iterator i = connectionList.iterator();
			while (i.hasNext()) {
				mooclickMooConnection connection = (mooclickMooConnection) i.next();
				connection.SendText(text, subchannel);
			}
		}
	}

	/**
	 * Behaves exactly like SendText: every listed connection gets the text, and each invalid one
	 * skips it itself.
	 */
	public void BlastText(String text, int subchannel) {
		SendText(text, subchannel);
	}

	/**
	 * The running totals count every add, so they keep growing after connections or sessions are
	 * removed, unlike the list sizes.
	 */
	protected boolean AddConnection(mooclickMooConnection connection) {
		synchronized(connectionList) {
			totalConnections++;
			return connectionList.add(connection);
		}
	}

	protected boolean AddSession(mooclickMooSession session) {
		synchronized(sessionList) {
			totalSessions++;
			return sessionList.add(session);
		}
	}

	/**
	 * Compares with name.equals, so a null name throws; returns the first session whose name
	 * matches, or null.
	 */
	public mooclickMooSession FindSession(String name) {
		mooclickMooSession session = null;
		synchronized(sessionList) {
			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				session = (mooclickMooSession) i.next();
				if (name.equals(session.GetName()))
					return session;
			}
		}
		return null;
	}

	public mooclickMooSession FindSession(int id) {
		mooclickMooSession session = null;
		synchronized(sessionList) {
			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				session = (mooclickMooSession) i.next();
				if (id == session.GetId())
					return session;
			}
		}
		return null;
	}

	/**
	 * Each On handler follows one pattern: if bSelect is set, it stores the affected objects as
	 * the current selection. It then records the server, connection or session indices in the
	 * event's own fields and raises the matching condition through threadSafeEvent.
	 */
	public void OnNewConnection(mooclickMooConnection selectedConnection) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedConnection.GetServer();
			thisObject.selectedConnection = selectedConnection;
		}
		thisObject.nSC_OnConnect_GetServerIndex = thisObject.moo.getServerIndex(selectedConnection.GetServer());
		thisObject.nSC_OnConnect_GetConnectionIndex = thisObject.moo.getConnectionIndex(selectedConnection);
		thisObject.threadSafeEvent(mooclickCnds.CND_SC_ONCONNECT, false);
	}

	public void OnDeadConnection(mooclickMooConnection selectedConnection) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedConnection.GetServer();
			thisObject.selectedConnection = selectedConnection;
		}
		thisObject.nSC_OnDisconnect_GetServerIndex = thisObject.moo.getServerIndex(selectedConnection.GetServer());
		thisObject.nSC_OnDisconnect_GetConnectionIndex = thisObject.moo.getConnectionIndex(selectedConnection);
		thisObject.threadSafeEvent(mooclickCnds.CND_SC_ONDISCONNECT, false);
	}

	public void OnSessionCreated(mooclickMooSession selectedSession, mooclickMooConnection selectedConnection) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedSession.GetServer();
			thisObject.selectedSession = selectedSession;
		}
		thisObject.nSS_OnSessionNew_GetServerIndex = thisObject.moo.getServerIndex(selectedSession.GetServer());
		thisObject.nSS_OnSessionNew_GetSessionIndex = thisObject.moo.getSessionIndex(selectedSession);
		thisObject.threadSafeEvent(mooclickCnds.CND_SS_ONSESSIONNEW, false);
	}

	public void OnSessionDestroyed(mooclickMooSession selectedSession) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedSession.GetServer();
			thisObject.selectedSession = selectedSession;
		}
		thisObject.nSS_OnSessionDie_GetServerIndex = thisObject.moo.getServerIndex(selectedSession.GetServer());
		thisObject.nSS_OnSessionDie_GetSessionIndex = thisObject.moo.getSessionIndex(selectedSession);
		thisObject.threadSafeEvent(mooclickCnds.CND_SS_ONSESSIONDIE, false);
	}

	public void OnSessionJoined(mooclickMooConnection selectedConnection, mooclickMooSession selectedSession) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedConnection.GetServer();
			thisObject.selectedConnection = selectedConnection;
			thisObject.selectedSession = selectedSession;
		}
		thisObject.nSCS_OnSignOn_GetServerIndex = thisObject.moo.getServerIndex(selectedConnection.GetServer());
		thisObject.nSCS_OnSignOn_GetConnectionIndex = thisObject.moo.getConnectionIndex(selectedConnection);
		thisObject.nSCS_OnSignOn_GetSessionIndex = thisObject.moo.getSessionIndex(selectedSession);
		thisObject.threadSafeEvent(mooclickCnds.CND_SCS_ONSIGNON, false);
	}

	public void OnSessionLeft(mooclickMooConnection selectedConnection, mooclickMooSession selectedSession) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedConnection.GetServer();
			thisObject.selectedConnection = selectedConnection;
			thisObject.selectedSession = selectedSession;
		}
		thisObject.nSCS_OnSignOff_GetServerIndex = thisObject.moo.getServerIndex(selectedConnection.GetServer());
		thisObject.nSCS_OnSignOff_GetConnectionIndex = thisObject.moo.getConnectionIndex(selectedConnection);
		thisObject.nSCS_OnSignOff_GetSessionIndex = thisObject.moo.getSessionIndex(selectedSession);
		thisObject.threadSafeEvent(mooclickCnds.CND_SCS_ONSIGNOFF, false);
	}

	/**
	 * Builds a String with one char per byte, so the reply keeps the same length as the byte
	 * buffer.
	 */
	private String bufferToString(byte[] msg) {
		String str = "";
		for (int i=0; i<msg.length; i++) {
			str = str + (char)msg[i];
		}
		return str;
	}

	/**
	 * When bEnable is set, message is re-encoded as ISO-8859-1 bytes and byte 0 chooses the INI
	 * operation. Otherwise, an empty message or an unknown opcode raises CND_SC_ONCLIENTMSG. The
	 * event fields for the text and subchannel are filled in before that choice, so they are set
	 * on every path.
	 */
	public void OnMsgFromClient(mooclickMooConnection selectedConnection, String message, int subchannel) {
		if (thisObject.bSelect){
			thisObject.selectedServer = selectedConnection.GetServer();
			thisObject.selectedConnection = selectedConnection;
		}
		thisObject.nSC_OnClientMsg_GetServerIndex = thisObject.moo.getServerIndex(selectedConnection.GetServer());
		thisObject.nSC_OnClientMsg_GetConnectionIndex = thisObject.moo.getConnectionIndex(selectedConnection);
		thisObject.nSC_OnClientMsg_GetText = message.length();
		thisObject.szSC_OnClientMsg_GetText = message;
		thisObject.nSC_OnClientMsg_GetSubchannel = (short)subchannel;
		if(thisObject.bEnable && message.length() > 0) {
			String str = "";
			byte[] buffer = message.getBytes(StandardCharsets.ISO_8859_1);
			switch(buffer[0]) {
				case MOOGAME_INISAVEVALUE:
					// Request layout: opcode, then for path, section and key in turn a two-byte
					// length followed by that many bytes. With lengths 4, 2 and 3, the path sits
					// at 3..6, the section length at 7 and the section at 9..10, the key length at
					// 11 and the key at 13..15, and the integer value at 16.
					String path = thisObject.makeINIFilename(thisObject.getString(buffer, 3, thisObject.getShort(buffer,1)));
					String section = thisObject.getString(buffer, 5 + thisObject.getShort(buffer,1), thisObject.getShort(buffer,3+thisObject.getShort(buffer, 1)));
					String key = thisObject.getString(buffer, 7 + thisObject.getShort(buffer,3+thisObject.getShort(buffer,1)) + thisObject.getShort(buffer,1), 
						thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1)));
					int value = thisObject.getInteger(buffer, 7 + thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1))
						+ thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1));
					// The value is written as decimal text, and the INI is saved straight away.
					str = new Integer(value).toString();
					mooclickINI MMFIni = new mooclickINI();
					MMFIni.writePrivateProfileString(section, key, str, path);
					MMFIni.saveIni();
					str = "";
					break;

				case MOOGAME_INISAVESTRING:
					path = thisObject.makeINIFilename(thisObject.getString(buffer, 3, thisObject.getShort(buffer,1)));
					section = thisObject.getString(buffer, 5 + thisObject.getShort(buffer,1), thisObject.getShort(buffer,3+thisObject.getShort(buffer, 1)));
					key = thisObject.getString(buffer, 7 + thisObject.getShort(buffer,3+thisObject.getShort(buffer,1)) + thisObject.getShort(buffer,1), 
						thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1)));
					// For a string save, a two-byte length comes after the key, with the text two
					// bytes later; the same 4/2/3 example puts the length at 16 and the text from
					// 18.
					int StringSize = thisObject.getShort(buffer, 7 + thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1))
						+ thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1));
					String ini_value = thisObject.getString(buffer, 9 + thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1))
						+ thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1), StringSize);
					MMFIni = new mooclickINI();
					MMFIni.writePrivateProfileString(section, key, ini_value, path);
					MMFIni.saveIni();
					break;

				case MOOGAME_INILOADVALUE:
					path = thisObject.makeINIFilename(thisObject.getString(buffer, 3, thisObject.getShort(buffer,1)));
					section = thisObject.getString(buffer, 5 + thisObject.getShort(buffer,1), thisObject.getShort(buffer,3+thisObject.getShort(buffer, 1)));
					key = thisObject.getString(buffer, 7 + thisObject.getShort(buffer,3+thisObject.getShort(buffer,1)) + thisObject.getShort(buffer,1), 
						thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1)));
					MMFIni = new mooclickINI();
					// The value defaults to "0" when the key is missing; stored text that is not a
					// decimal integer makes the Integer constructor throw NumberFormatException.
					value = new Integer(MMFIni.getPrivateProfileString(section, key, "0", path)).intValue();
					// Reply is five bytes: the INIVALUE opcode, then the integer written at offset
					// 1.
					byte[] buf = new byte[]{0,0,0,0,0};
					buf[0] = MOOGAME_INIVALUE;
					thisObject.writeInteger(value, 1, buf);
					str = bufferToString(buf);
					selectedConnection.SendText(str, 0);
					break;

				case MOOGAME_INILOADSTRING:
					path = thisObject.makeINIFilename(thisObject.getString(buffer, 3, thisObject.getShort(buffer,1)));
					section = thisObject.getString(buffer, 5 + thisObject.getShort(buffer,1), thisObject.getShort(buffer,3+thisObject.getShort(buffer, 1)));
					key = thisObject.getString(buffer, 7 + thisObject.getShort(buffer,3+thisObject.getShort(buffer,1)) + thisObject.getShort(buffer,1), 
						thisObject.getShort(buffer, 5 + thisObject.getShort(buffer, 3 + thisObject.getShort(buffer,1)) + thisObject.getShort(buffer, 1)));
					int bufferSize = 128;
					ini_value = "";
					int oldLen = bufferSize;
					// bufferSize starts at 256 and doubles while the string read is at least
					// bufferSize-2 long; a 300-character value gives 300 >= 254, so it loops
					// again, then 300 < 510 ends the loop.
					do {
						bufferSize = bufferSize * 2;
						MMFIni = new mooclickINI();
						ini_value = MMFIni.getPrivateProfileString(section,key,"",path);
						oldLen = ini_value.length();
					} while (oldLen >= bufferSize-2);
					// Reply is the INISTRING opcode followed by the string, sized one byte larger
					// than the value.
					buf = new byte[1 + ini_value.length()];
					buf[0] = MOOGAME_INISTRING;
					thisObject.writeString(ini_value, 1, buf);
					str = bufferToString(buf);
					selectedConnection.SendText(str, 0);
					str = "";
					break;

				default:
					thisObject.threadSafeEvent(mooclickCnds.CND_SC_ONCLIENTMSG, false);
					break;
			}
		} else {
			thisObject.threadSafeEvent(mooclickCnds.CND_SC_ONCLIENTMSG, false);
		}
	}

	/**
	 * Counts the bytes in this server's stats and then passes them up to the shared totals on
	 * thisObject.moo.
	 */
	public void readPacket(int len) {
		stats.recordInPacket(len);
		thisObject.moo.readPacket(len);
	}

	public void writePacket(int len) {
		stats.recordOutPacket(len);
		thisObject.moo.writePacket(len);
	}

	public mooclickMooStats getStats() {
		return stats;
	}

}
