/*
 * Represents one connected client on the server side: its id, name, address and version, the
 * sessions it has joined, and its traffic stats. Outgoing text and session notices go through the
 * client's own protocol thread, and only while the connection is still valid. Packet sizes are
 * counted here and then passed up to the owning server.
 */
package moo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import moo.mooclickMooStats;

public class mooclickMooConnection {

	private int version;
	private int ID;
	private String name;
	private String IP;
	private mooclickMooServer server;
	private mooclickMooServerThread protocol;
	/**
	 * Synchronized list, so single add, remove and size calls are thread-safe; iteration still has
	 * to hold the list's lock.
	 */
	private List sessionList;
	private boolean isValid;
	private Object pntObject;
	private mooclickMooStats stats = new mooclickMooStats();

	public mooclickMooConnection(int id, String _name, String ip, mooclickMooServer _server, mooclickMooServerThread _protocol) {
		sessionList = Collections.synchronizedList(new ArrayList(8));
		isValid = true;
		pntObject = null;

		this.ID = id;
		this.name = _name;
		this.IP = ip;
		this.server = _server;
		this.protocol = _protocol;
	}

	public String GetClientIP() {
		return IP;
	}

	public String GetName() {
		return name;
	}

	public int GetId() {
		return ID;
	}

	public int GetSessionCount() {
		return sessionList.size();
	}

	public mooclickMooServer GetServer() {
		return server;
	}

	public boolean IsValid() {
		return isValid;
	}

	/**
	 * Returns null for a negative index or one past the end, instead of throwing.
	 */
	public mooclickMooSession GetSession(int index) {
		if (index >= 0)
			if (sessionList.size() > index)
				return (mooclickMooSession) sessionList.get(index);

		return null;
	}

	/**
	 * Asks the session to drop this connection; an index that is out of range does nothing.
	 */
	public void SignOff(int index) {
		if (index >= 0)
			if (sessionList.size() > index) {
				mooclickMooSession session = (mooclickMooSession) sessionList.get(index);

				if (session != null)
					session.RemoveConnection(this);
			}
	}

	public void SendText(String text, int subchannel) {
		if (isValid)
			protocol.SendTextFromServer(text, subchannel);
	}

	/**
	 * Behaves exactly like SendText.
	 */
	public void BlastText(String text, int subchannel) {
		if (isValid)
			protocol.SendTextFromServer(text, subchannel);
	}

	public void SetPrivateData(Object pntNewData) {
		pntObject = pntNewData;
	}

	public Object GetPrivateData() {
		return pntObject;
	}

	/**
	 * Holds the session list lock while telling every joined session about the new name, so no
	 * session can join or leave part way through.
	 */
	protected void SetName(String newName) {
		synchronized(sessionList) {
			name = newName;

			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				mooclickMooSession session = (mooclickMooSession) i.next();
				session.SendNameChange(this);
			}
		}
	}

	/**
	 * Linear search by session id; returns null when this connection is not in a session with that
	 * id.
	 */
	protected mooclickMooSession FindSession(int id) {
		mooclickMooSession session = null;
		synchronized(sessionList) {
			Iterator i = sessionList.iterator();
			while (i.hasNext()) {
				session = (mooclickMooSession) i.next();
				if (session.GetId() == id)
					return session;
			}
		}
		return null;
	}

	protected void SetValid(boolean valid) {
		isValid = valid;
	}

	protected void AddSession(mooclickMooSession session) {
		sessionList.add(session);
	}

	protected void RemoveSession(mooclickMooSession session) {
		sessionList.remove(session);
	}

	protected void Disconnect() {
		protocol.CloseSocket();
	}

	/**
	 * Walks over a copy of the list, so session.RemoveConnection can change sessionList without
	 * disturbing the loop.
	 */
	protected void SignOffAll() {
		Iterator i = new ArrayList(sessionList).iterator();
		while (i.hasNext()) {
			mooclickMooSession session = (mooclickMooSession) i.next();
			session.RemoveConnection(this);
		}
	}

	/**
	 * Relays a message from another user (fromId) in session sessionId; once the connection is
	 * invalid, this does nothing.
	 */
	protected void SendUserText(int sessionId, int fromId, String text, int subchannel) {
		if (isValid)
			protocol.SendTextFromUser(sessionId, fromId, text, subchannel);
	}

	protected void BlastUserText(int sessionId, int fromId, String text, int subchannel) {
		if (isValid)
			protocol.SendTextFromUser(sessionId, fromId, text, subchannel);
	}

	protected void SendOnUserOn(mooclickMooConnection connection, mooclickMooSession session) {
		if (isValid)
			protocol.SendOnUserOn(connection, session);
	}

	protected void SendOnUserJoin(mooclickMooConnection connection, mooclickMooSession session) {
		if (isValid)
			protocol.SendOnUserJoin(connection, session);
	}

	protected void SendOnUserLeft(mooclickMooConnection connection, mooclickMooSession session) {
		if (isValid)
			protocol.SendOnUserLeft(connection, session);
	}

	protected void SendNameChange(mooclickMooConnection connection) {
		if (isValid)
			protocol.SendNameChange(connection);
	}

	public int GetVersion() {
		return version;
	}

	public void SetVersion(int _version) {
		version = _version;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(" ");
		buf.append(GetId());
		buf.append(". ");
		buf.append(GetName());
		buf.append(" - ");
		buf.append(GetClientIP());
		return buf.toString();
	}

	/**
	 * Counts the bytes in this connection's stats first, then in the server's totals.
	 */
	public void readPacket(int len) {
		stats.recordInPacket(len);
		server.readPacket(len);
	}

	public void writePacket(int len) {
		stats.recordOutPacket(len);
		server.writePacket(len);
	}

	public mooclickMooStats getStats() {
		return stats;
	}

}
