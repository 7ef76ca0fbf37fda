/*
 * Each test drives one Host through action lines ("a" and a number) and expression lines ("e"),
 * then checks its events and errors lists. The After method destroys whichever host the test ended
 * with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The object's life: its flags, the events of network threads, destroying it, and the errors of
 * bad input.
 */
public class ObjectTest
{
	Host host = new Host("1 0 0");

	@After
	public void destroy()
	{
		host.destroy();
	}

	@Test
	public void eventsOfNetworkThreadsWaitForTheNextFrame() throws Exception
	{
		host.host();
		host.run("a 0 Alice");
		host.run("a 1 127.0.0.1 " + host.port);
		// Three hundred milliseconds give the network thread time to answer, yet events must still
		// be empty until await is called.
		Thread.sleep(300);
		assertTrue(host.events.isEmpty());
		host.await(2);
		host.await(11);
	}

	@Test
	public void withoutTheSelectFlagEventsSelectNothing() throws Exception
	{
		host = new Host("0 0 0");
		host.host();
		host.connect("Alice");
		// This host is built with "0 0 0" instead of "1 0 0", and reading e 20 gives empty text
		// and raises error 9.
		assertEquals("", host.run("e 20"));
		assertEquals(9, host.lastError());
	}

	@Test
	public void destroyDisconnectsEveryPlayerAndServer() throws Exception
	{
		int first = host.host();
		host.connect("Alice");
		int second = host.host();
		host.connect("Bob");
		// Cleared so that the counts below see only what destroy raises. That is two of event 3
		// and two of event 12, matching the two servers and the two players.
		host.events.clear();
		host.destroy();
		assertEquals(2, host.count(3));
		assertEquals(2, host.count(12));
		Host.assertFree(first);
		Host.assertFree(second);
	}

	@Test
	public void badInputRaisesErrors() throws Exception
	{
		host.run("a 0");
		assertEquals(2, host.lastError());
		// After the bad a 0, e 36 gives the text of error 2.
		assertEquals("Bad name value, you must run Set Name with a non-blank name.", host.run("e 36"));
		host.run("a 1");
		assertEquals(3, host.lastError());
		host.run("a 4");
		assertEquals(17, host.lastError());
		host.run("a 4 lobby");
		assertEquals(5, host.lastError());
		host.run("a 10 hi 0");
		assertEquals(6, host.lastError());
		host.run("a 14 hi 0");
		assertEquals(7, host.lastError());
		host.run("a 18 hi 0");
		assertEquals(8, host.lastError());
		host.run("a 17");
		assertEquals(19, host.lastError());
		host.host();
		host.connect("Alice");
		host.run("a 6");
		assertEquals(18, host.lastError());
		assertEquals("", host.run("e 9"));
		assertEquals(6, host.lastError());
		// After e 9 raised error 6, e 35 gives that number as text.
		assertEquals("6", host.run("e 35"));
	}
}
