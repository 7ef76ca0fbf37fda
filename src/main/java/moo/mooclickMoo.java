/*
 * Players and hosted servers form two singly linked lists, one starting at headPlayer and one at
 * headServer, followed through getNextPlayer and getNextServer. Each count, positional lookup and
 * index search walks its list from the head. Indexes of channels, users, connections and sessions
 * are asked of the player, channel or server that owns them. Packet sizes passed to readPacket and
 * writePacket all go to one statistics object.
 */
package moo;

import moo.player.mooclickMooChannel;
import moo.player.mooclickMooPlayer;
import moo.player.mooclickMooUser;
import moo.server.mooclickMooConnection;
import moo.server.mooclickMooServer;
import moo.server.mooclickMooSession;

/**
 * The network root: the lists of players and hosted servers, which the players and servers link
 * themselves into, and the statistics of all their traffic. An index is -1 where the object is not
 * listed.
 */
public class mooclickMoo {
	public mooclickMooPlayer headPlayer = null;
	public mooclickMooServer headServer = null;
	private mooclickMooStats stats = new mooclickMooStats();

	public int playerCount() {
		int count = 0;
		for (mooclickMooPlayer p = headPlayer; p != null; p = p.getNextPlayer())
			count++;
		return count;
	}

	/**
	 * Steps i links from the head. With three players, i = 2 gives the third and i = 3 gives null.
	 * A negative i fails the loop test at once and gives the head.
	 */
	public mooclickMooPlayer getPlayer(int i) {
		mooclickMooPlayer p = headPlayer;
		while (p != null && i-- > 0)
			p = p.getNextPlayer();
		return p;
	}

	/**
	 * Counts positions the same way as getPlayer, so the index found here, passed to getPlayer,
	 * gives back the same player.
	 */
	public int getPlayerIndex(mooclickMooPlayer player) {
		int i = 0;
		for (mooclickMooPlayer p = headPlayer; p != null; p = p.getNextPlayer(), i++)
			if (p == player)
				return i;
		return -1;
	}

	public int serverCount() {
		int count = 0;
		for (mooclickMooServer s = headServer; s != null; s = s.getNextServer())
			count++;
		return count;
	}

	public mooclickMooServer getServer(int i) {
		mooclickMooServer s = headServer;
		while (s != null && i-- > 0)
			s = s.getNextServer();
		return s;
	}

	public int getServerIndex(mooclickMooServer server) {
		int i = 0;
		for (mooclickMooServer s = headServer; s != null; s = s.getNextServer(), i++)
			if (s == server)
				return i;
		return -1;
	}

	/**
	 * Only a null channel gives -1. The three methods below call straight through, so a null user,
	 * connection or session throws NullPointerException.
	 */
	public int getChannelIndex(mooclickMooChannel channel) {
		if (channel == null)
			return -1;
		return channel.getPlayer().FindChannel(channel);
	}

	public int getUserIndex(mooclickMooUser user) {
		return user.GetChannel().FindUser(user);
	}

	public int getConnectionIndex(mooclickMooConnection connection) {
		return connection.GetServer().FindConnection(connection);
	}

	public int getSessionIndex(mooclickMooSession session) {
		return session.GetServer().FindSession(session);
	}

	/**
	 * Records len bytes as one read packet; before that, the statistics close every full second of
	 * throughput that has passed.
	 */
	public void readPacket(int len) {
		stats.recordInPacket(len);
	}

	public void writePacket(int len) {
		stats.recordOutPacket(len);
	}

	public mooclickMooStats getStats() {
		return stats;
	}
}
