/*
 * Every test builds a Host with flags 1 0 0, so select on event is on and the server's INI
 * messages are off. Each test hosts a server on a free port and connects players over the loopback
 * address. It then drives the object with action, condition and expression lines, waiting for
 * event codes with await rather than fixed sleeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Players: connecting, channels, messages, renames and leaving, each player against a server
 * hosted by the same object.
 */
public class ClientTest
{
	/**
	 * JUnit makes a new instance for each test, so every test gets its own object and server.
	 */
	Host host = new Host("1 0 0");

	/**
	 * Runs even when a test fails, so the object is always destroyed before the next test builds
	 * its own.
	 */
	@After
	public void destroy()
	{
		host.destroy();
	}

	@Test
	public void connectsToTheServerAndTellsItsDetails() throws Exception
	{
		host.host();
		host.run("a 17 Welcome");
		assertEquals("false", host.run("c 19"));
		host.connect("Alice");
		assertEquals("true", host.run("c 19"));
		assertEquals("1", host.run("e 0"));
		// Ids come from a counter that every server in the JVM shares, so no fixed number can be
		// asserted; the test only checks that the two expressions agree.
		assertEquals(host.run("e 19"), host.run("e 1"));
		assertEquals("Alice", host.run("e 2"));
		assertEquals("127.0.0.1", host.run("e 3"));
		assertEquals("127.0.0.1", host.run("e 4"));
		assertEquals(String.valueOf(host.port), host.run("e 5"));
		assertEquals("Welcome", host.run("e 6"));
		assertEquals("0", host.run("e 7"));
	}

	@Test
	public void signsOnToAChannelAndSeesItsUsers() throws Exception
	{
		host.lobby();
		host.selectLobby("Bob");
		assertEquals("true", host.run("c 20"));
		assertEquals("false", host.run("c 6"));
		assertEquals("1", host.run("e 7"));
		assertEquals("lobby", host.run("e 9"));
		assertEquals("2", host.run("e 11"));
		host.run("a 46 Alice");
		assertEquals(host.run("e 12"), host.run("e 10"));
		assertEquals("Alice", host.run("e 13"));
		assertEquals("127.0.0.1", host.run("e 14"));
		host.selectLobby("Alice");
		assertEquals("true", host.run("c 6"));
		assertEquals("2", host.run("e 11"));
		// Read once with Alice's lobby selected and once with Bob's; equal values show that both
		// players joined the same session, whose id the server gives out once.
		String id = host.run("e 8");
		host.selectLobby("Bob");
		assertEquals(id, host.run("e 8"));
		// Bob leaves, then after event 9 Alice's lobby holds one user, so the server's leave
		// notice reached the member who stayed.
		host.run("a 12");
		host.await(9);
		host.selectLobby("Alice");
		assertEquals("1", host.run("e 11"));
	}

	@Test
	public void sendsTextToTheChannelToAUserAndToTheServer() throws Exception
	{
		host.lobby();
		// Clearing drops the events raised while lobby set up, so the counts given to await start
		// from zero.
		host.events.clear();
		host.selectLobby("Alice");
		host.run("a 10 hello 3");
		host.await(0);
		assertEquals("Bob", host.run("e 2"));
		assertEquals("hello", host.run("e 28"));
		assertEquals("3", host.run("e 29"));
		host.selectLobby("Bob");
		host.run("a 46 Alice");
		host.run("a 14 psst 5");
		host.await(0, 2);
		assertEquals("Alice", host.run("e 2"));
		assertEquals("psst", host.run("e 28"));
		host.run("a 6 ping 7");
		host.await(13);
		assertEquals("ping", host.run("e 33"));
		assertEquals("7", host.run("e 34"));
		// Waits out 300 ms, so that any extra copy of either text would have arrived before the
		// count is checked.
		host.settle();
		assertEquals(2, host.count(0));
	}

	@Test
	public void receivesTextFromTheServer() throws Exception
	{
		host.lobby();
		host.events.clear();
		host.run("a 18 all 4");
		host.await(1, 2);
		assertEquals("all", host.run("e 30"));
		assertEquals("4", host.run("e 31"));
		host.run("a 48 Bob");
		host.run("a 22 one 1");
		host.await(1, 3);
		assertEquals("Bob", host.run("e 2"));
		assertEquals("one", host.run("e 30"));
		host.run("a 25 0");
		host.run("a 26 session 2");
		// The session text sent at 873 accounts for the last two of these five events.
		host.await(1, 5);
		host.run("a 52 lobby");
		host.run("a 54 Alice");
		host.run("a 34 last 6");
		host.await(1, 6);
		assertEquals("Alice", host.run("e 2"));
		assertEquals("last", host.run("e 30"));
		assertEquals("6", host.run("e 31"));
	}

	@Test
	public void renameReachesTheOtherMembers() throws Exception
	{
		host.lobby();
		host.events.clear();
		host.run("a 42 Bob");
		host.run("a 5 Robert");
		// Two events 10 are awaited because the server sends the name change to every lobby
		// member, the renamer included.
		host.await(10, 2);
		assertEquals("Bob", host.run("e 32"));
		host.selectLobby("Alice");
		host.run("a 46 Robert");
		assertEquals("Robert", host.run("e 13"));
		host.run("a 48 Robert");
		assertEquals("Robert", host.run("e 20"));
	}

	@Test
	public void leavesTheChannelAndTheServer() throws Exception
	{
		host.lobby();
		host.events.clear();
		host.selectLobby("Bob");
		host.run("a 12");
		host.await(5);
		host.await(15);
		host.run("a 42 Bob");
		assertEquals("0", host.run("e 7"));
		host.run("a 42 Alice");
		host.run("a 8");
		host.await(3);
		host.await(15, 2);
		host.await(17);
		host.await(12);
		assertEquals("1", host.run("e 0"));
		assertEquals("1", host.run("e 18"));
		assertEquals("0", host.run("e 23"));
	}
}
