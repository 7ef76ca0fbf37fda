/*
 * Every test starts from host.lobby() and then selects with action lines whose argument is an
 * index, an ID read back through an expression, or a name. assertError checks the latest error and
 * empties the list between steps.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * Selecting players, channels, users, servers, connections and sessions by index, ID and name,
 * the name-by-ID expressions, and the errors of selections that miss.
 */
public class SelectionTest
{
	Host host = new Host("0 0 0");

	@After
	public void destroy()
	{
		host.destroy();
	}

	/**
	 * Clearing errors after each check means the next assertError cannot pass on a number left by
	 * an earlier miss.
	 */
	void assertError(int number)
	{
		assertEquals(number, host.lastError());
		host.errors.clear();
	}

	@Test
	public void selectsByIndex() throws Exception
	{
		host.lobby();
		host.run("a 3 1");
		assertEquals("Bob", host.run("e 2"));
		host.run("a 9 0");
		host.run("a 13 1");
		assertEquals("Alice", host.run("e 13"));
		host.run("a 16 0");
		host.run("a 21 0");
		assertEquals("Alice", host.run("e 20"));
		host.run("a 25 0");
		assertEquals("lobby", host.run("e 25"));
		host.run("a 29 0");
		host.run("a 33 1");
		assertEquals("Bob", host.run("e 20"));
		// Index 2 is one past the players at index 0 and 1, so it misses with error 11. The misses
		// below pair up: a 25 and a 29 both give 16, and a 21 and a 33 both give 15.
		host.run("a 3 2");
		assertError(11);
		host.run("a 9 1");
		assertError(12);
		// A negative index misses as well, with error 13.
		host.run("a 13 -1");
		assertError(13);
		host.run("a 16 1");
		assertError(14);
		host.run("a 21 2");
		assertError(15);
		host.run("a 25 1");
		assertError(16);
		host.run("a 29 1");
		assertError(16);
		host.run("a 33 2");
		assertError(15);
	}

	@Test
	public void selectsByIdAndNameAndNamesById() throws Exception
	{
		host.lobby();
		host.run("a 42 Bob");
		// The text of e 1 while Bob is selected serves as his ID below. Selecting Alice next shows
		// that e 71 finds Bob by that ID and not by the current selection.
		String bob = host.run("e 1");
		host.run("a 42 Alice");
		assertEquals("Bob", host.run("e 71 " + bob));
		host.run("a 41 " + bob);
		assertEquals("Bob", host.run("e 2"));
		host.run("a 44 lobby");
		String channel = host.run("e 8");
		assertEquals("lobby", host.run("e 72 " + channel));
		host.run("a 43 " + channel);
		assertEquals("lobby", host.run("e 9"));
		// e 10, read while Alice is current, gives the ID that both e 73 and a 45 take.
		assertEquals("Alice", host.run("e 73 " + host.run("e 10")));
		host.run("a 45 " + host.run("e 10"));
		assertEquals("Alice", host.run("e 13"));
		host.run("a 16 0");
		assertEquals("Bob", host.run("e 74 " + bob));
		host.run("a 47 " + bob);
		assertEquals("Bob", host.run("e 20"));
		assertEquals("lobby", host.run("e 75 " + channel));
		host.run("a 49 " + channel);
		assertEquals("lobby", host.run("e 25"));
		host.run("a 50 lobby");
		host.run("a 51 " + channel);
		host.run("a 53 " + bob);
		assertEquals("Bob", host.run("e 20"));
		host.run("a 54 Alice");
		host.run("a 48 Alice");
		assertEquals("Alice", host.run("e 20"));
	}

	@Test
	public void selectionsThatMissRaiseErrorsAndClear() throws Exception
	{
		host.lobby();
		host.run("a 42 Carol");
		assertError(26);
		host.run("a 41 999");
		assertError(21);
		host.run("a 42 Alice");
		host.run("a 44 nosuch");
		assertError(27);
		host.run("a 43 999");
		assertError(22);
		host.run("a 44 lobby");
		host.run("a 46 Carol");
		assertError(28);
		host.run("a 45 999");
		assertError(23);
		host.run("a 16 0");
		host.run("a 48 Carol");
		assertError(29);
		host.run("a 47 999");
		assertError(24);
		// An unknown ID makes e 75 give empty text.
		assertEquals("", host.run("e 75 999"));
		host.run("a 52 nosuch");
		assertError(30);
		host.run("a 51 999");
		assertError(25);
		// After a 51 missed, e 24 raises error 10, so the miss left nothing selected. a 48 Alice
		// selects again before the checks go on.
		host.run("e 24");
		assertError(10);
		host.run("a 48 Alice");
		host.run("a 50 nosuch");
		assertError(30);
		host.run("a 49 999");
		assertError(25);
		host.run("a 52 lobby");
		host.run("a 54 Carol");
		assertError(29);
		host.run("a 53 999");
		assertError(24);
	}
}
