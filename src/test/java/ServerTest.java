/*
 * Tests host servers, connect players and read server, connection and session values through
 * expression lines. They wait on events with await and count them with count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;

/**
 * Hosted servers: their connections and the sessions that their players sign on to.
 */
public class ServerTest
{
	Host host = new Host("1 0 0");

	@After
	public void destroy()
	{
		host.destroy();
	}

	@Test
	public void hostsConnectionsAndCloses() throws Exception
	{
		int port = host.host();
		host.run("a 17 Hello");
		// Before any player joins, e 15 reads one server, e 17 its port and e 18 no connections.
		assertEquals("1", host.run("e 15"));
		assertEquals(String.valueOf(port), host.run("e 17"));
		assertEquals("0", host.run("e 18"));
		host.connect("Alice");
		host.await(11);
		assertEquals("1", host.run("e 18"));
		// Once Alice is connected, e 18 reads one connection and e 19 a nonzero ID.
		assertNotEquals("0", host.run("e 19"));
		assertEquals("Alice", host.run("e 20"));
		assertEquals("127.0.0.1", host.run("e 21"));
		assertEquals("0", host.run("e 22"));
		assertEquals("0", host.run("e 23"));
		assertEquals("Hello", host.run("e 6"));
		host.run("a 16 0");
		host.run("a 20");
		assertEquals("0", host.run("e 15"));
		Host.assertFree(port);
	}

	@Test
	public void sessionsComeAndGoWithTheirMembers() throws Exception
	{
		host.lobby();
		host.settle();
		assertEquals(1, host.count(16));
		assertEquals(2, host.count(14));
		host.run("a 16 0");
		host.run("a 52 lobby");
		assertEquals("lobby", host.run("e 25"));
		assertEquals("2", host.run("e 27"));
		host.run("a 48 Alice");
		// With Alice's connection selected, e 19 and the session's e 26 give the same ID.
		assertEquals(host.run("e 19"), host.run("e 26"));
		assertEquals("1", host.run("e 22"));
		host.run("a 25 0");
		assertEquals("lobby", host.run("e 25"));
		// Cleared so that await and count below see only what a 32 brings: two of event 5, one of
		// event 17 and two of event 15.
		host.events.clear();
		host.run("a 32");
		host.await(5, 2);
		host.await(17);
		assertEquals(2, host.count(15));
		assertEquals("0", host.run("e 23"));
		host.run("a 42 Alice");
		host.run("a 4 lobby");
		host.await(16);
		host.run("a 52 lobby");
		host.run("a 28");
		host.await(17, 2);
		host.run("a 48 Bob");
		host.run("a 24");
		host.await(12);
		host.run("a 48 Alice");
		host.run("a 36");
		host.await(12, 2);
		// Once both players have left through a 24 and a 36, e 18 reads no connections.
		assertEquals("0", host.run("e 18"));
	}

	@Test
	public void masterPassesToTheNextMember() throws Exception
	{
		host.lobby();
		host.selectLobby("Alice");
		host.run("a 12");
		host.await(15);
		host.settle();
		host.selectLobby("Bob");
		assertEquals("true", host.run("c 6"));
		host.run("a 52 lobby");
		host.run("a 48 Bob");
		// After Alice's a 12, the session's e 26 matches Bob's connection ID.
		assertEquals(host.run("e 19"), host.run("e 26"));
	}

	@Test(timeout = 10000)
	public void aPlayerLeavingOnItsOwnLetsTheEngineReadTheCounts() throws Exception
	{
		// made on the thread that the timeout runs, so that it is the engine's thread
		Host game = new Host("1 0 0");
		game.host();
		game.connect("Alice");
		game.run("a 4 lobby");
		game.await(14);
		game.run("a 8");
		// Each pass reads e 18 and runs a frame until event 12 has come. The timeout stops the
		// test if it never comes.
		while (game.count(12) == 0)
		{
			game.run("e 18");
			game.frame();
		}
		assertEquals("0", game.run("e 18"));
		game.destroy();
	}
}
