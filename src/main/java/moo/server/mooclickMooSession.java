package moo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session of a hosted server: the server's side of a channel that players sign on to by name.
 * Its first member is its master; when the master leaves, the next member takes over. Members
 * join and leave from their server threads and the engine's thread at once, so the member list
 * is locked while it changes, and no event is raised while it is.
 */
public class mooclickMooSession {

	private int ID;
	private String name;
	private mooclickMooServer server;
	private List connectionList;
	private mooclickMooConnection master;
	private boolean isValid;

	public mooclickMooSession(int id, String _name, mooclickMooServer _server) {
		// Single calls lock themselves. Steps that combine several calls take the list's lock
		// explicitly.
		connectionList = Collections.synchronizedList(new ArrayList(8));
		master = null;
		isValid = true;

		this.ID = id;
		this.name = _name;
		this.server = _server;
	}

	public int GetId() {
		return ID;
	}

	public String GetName() {
		return name;
	}

	public mooclickMooServer GetServer() {
		return server;
	}

	public boolean IsValid() {
		return isValid;
	}

	public int GetConnectionCount() {
		// Read without the lock, so the count can be stale as soon as it is returned.
		return connectionList.size();
	}

	public mooclickMooConnection GetConnection(int index) {
		synchronized(connectionList) {
			// An index out of range gives null.
			if (index >= 0)
				if (connectionList.size() > index)
					return (mooclickMooConnection) connectionList.get(index);

			return null;
		}
	}

	public mooclickMooConnection GetMasterConnection() {
		return master;
	}

	public void SendText(String text, int subchannel) {
		// The snapshot lets sends run without holding the list's lock.
		mooclickMooConnection[] members = members();
		for (int i = 0; i < members.length; i++)
			members[i].SendText(text, subchannel);
	}

	public void BlastText(String text, int subchannel) {
		SendText(text, subchannel);
	}

	/**
	 * Takes the connection out of the session; a session left empty is ended.
	 */
	public void RemoveConnection(mooclickMooConnection connection) {
		// The session is ended only when this call removed the connection and no member is left.
		if (leave(connection) && GetConnectionCount() == 0)
			server.DestroySession(this);
	}

	/**
	 * Takes every member out, and leaves the server's session list to the caller.
	 */
	public void RemoveAllConnections() {
		mooclickMooConnection connection;
		// Always takes index 0, because leave removes it. Stops once the list is empty.
		while ((connection = GetConnection(0)) != null)
			leave(connection);
	}

	protected void SetValid(boolean valid) {
		isValid = valid;
	}

	protected void SendNameChange(mooclickMooConnection connection) {
		mooclickMooConnection[] members = members();
		for (int i = 0; i < members.length; i++)
			members[i].SendNameChange(connection);
	}

	protected void AddConnection(mooclickMooConnection connection) {
		synchronized(connectionList) {
			connectionList.add(connection);
			// The first connection added becomes master.
			if (master == null)
				master = connection;
		}
		// Called outside the lock.
		connection.AddSession(this);
	}

	/**
	 * The members as they are now, for walking while others join and leave.
	 */
	mooclickMooConnection[] members() {
		return (mooclickMooConnection[]) connectionList.toArray(new mooclickMooConnection[0]);
	}

	/**
	 * Hands master on when the master leaves, and tells the members left and the one leaving.
	 */
	private boolean leave(mooclickMooConnection connection) {
		synchronized(connectionList) {
			// A connection that is not a member returns false and raises nothing.
			if (!connectionList.remove(connection))
				return false;
			if (master == connection)
				master = (mooclickMooConnection) (connectionList.isEmpty() ? null : connectionList.get(0));
		}
		// Notifications run after the lock is released, so handlers may join or leave.
		connection.RemoveSession(this);
		mooclickMooConnection[] members = members();
		for (int i = 0; i < members.length; i++)
			members[i].SendOnUserLeft(connection, this);
		// The leaver is no longer in the snapshot, so it is told separately, after the others.
		connection.SendOnUserLeft(connection, this);
		server.OnSessionLeft(connection, this);
		return true;
	}
}
