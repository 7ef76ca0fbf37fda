import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obviRel.CRunmooclick;

/**
 * Drives one object through the example, as the engine does, and keeps the events it raised.
 */
class Host
{
	final List<Integer> events = new ArrayList<Integer>();
	final List<Integer> errors = new ArrayList<Integer>();
	final MooClickExample engine;
	final CRunmooclick object;
	int port;

	Host(String flags)
	{
		engine = new MooClickExample(flags.split(" "), this::raised);
		object = engine.object;
	}

	void raised(int code)
	{
		events.add(code);
		// The error number is taken when event 18 is raised, before later errors replace it.
		if (code == 18)
			errors.add(object.nErrNumber);
	}

	int lastError()
	{
		// Throws when no error has been raised.
		return errors.get(errors.size() - 1);
	}

	String run(String line)
	{
		return engine.run(line);
	}

	void frame()
	{
		object.handleRunObject();
		try
		{
			// The 5 ms sleep paces waiting loops instead of spinning.
			Thread.sleep(5);
		}
		catch (InterruptedException e)
		{
		}
	}

	int count(int code)
	{
		return Collections.frequency(events, code);
	}

	/** Runs frames until the event has come that many times, for 5 s at most. */
	void await(int code, int times)
	{
		// A frame runs after each check, so events are raised while waiting. A failure lists every
		// event seen.
		for (long end = System.currentTimeMillis() + 5000; count(code) < times; frame())
			assertTrue("event " + code + " x" + times + " in " + events, System.currentTimeMillis() < end);
	}

	void await(int code)
	{
		await(code, 1);
	}

	/** Runs frames for 300 ms, so that events that should not come have had their time. */
	void settle()
	{
		// 60 frames of about 5 ms each give about 300 ms.
		for (int i = 0; i < 60; i++)
			frame();
	}

	static int freePort() throws Exception
	{
		// Port 0 lets the system pick a free port. The socket is closed before the port is used.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/** Fails unless the port can be bound within 2 s, the time its listening thread has to end. */
	static void assertFree(int port) throws Exception
	{
		for (long end = System.currentTimeMillis() + 2000; ; Thread.sleep(20))
		{
			try
			{
				new ServerSocket(port).close();
				return;
			}
			catch (java.net.BindException e)
			{
				assertTrue("port " + port + " still bound", System.currentTimeMillis() < end);
			}
		}
	}

	/** Hosts a server on a free port. */
	int host() throws Exception
	{
		port = freePort();
		run("a 2 " + port);
		return port;
	}

	/** Connects a player of that name to the server hosted last, and selects it. */
	void connect(String name)
	{
		// Counted beforehand, so the awaits expect one more event than the earlier connects
		// raised.
		int connected = count(2);
		run("a 0 " + name);
		run("a 1 127.0.0.1 " + port);
		// Each connect raises both 2 and 11.
		await(2, connected + 1);
		await(11, connected + 1);
		run("a 42 " + name);
	}

	/** Connects Alice and Bob, each signed on to lobby. */
	void lobby() throws Exception
	{
		host();
		connect("Alice");
		run("a 4 lobby");
		await(14);
		connect("Bob");
		run("a 4 lobby");
		await(14, 2);
		// Bob's sign-on raises 4 again, and 7 and 8 once each.
		await(4, 2);
		await(7);
		await(8);
	}

	/** Selects the player of that name and its channel lobby. */
	void selectLobby(String name)
	{
		run("a 42 " + name);
		run("a 44 lobby");
	}

	/** Destroys the object, then lets threads still raising events finish. */
	void destroy()
	{
		// settle follows, so events raised by threads still ending land here and not in the next
		// test.
		object.destroyRunObject(false);
		settle();
	}
}
