/*
 * The first two tests read traffic through expression lines after one of the actions a 37 to a 40.
 * The last test drives mooclickMooStats directly with fixed packet sizes and sleeps past its
 * one-second readings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import moo.mooclickMooStats;

import org.junit.After;
import org.junit.Test;

/**
 * Traffic statistics of the network, a player, a server and a connection.
 */
public class StatsTest
{
	Host host = new Host("1 0 0");

	@After
	public void destroy()
	{
		host.destroy();
	}

	double number(String line)
	{
		return Double.parseDouble(host.run(line));
	}

	@Test
	public void countsTheTrafficOfEachSource() throws Exception
	{
		host.host();
		host.connect("Alice");
		host.run("a 6 hello 0");
		host.await(13);
		host.run("a 37");
		double packets = number("e 38");
		assertTrue(packets > 0);
		// e 41 must equal the sum of e 42 and e 43 exactly, with a delta of 0.
		assertEquals(number("e 42") + number("e 43"), number("e 41"), 0);
		host.run("a 38");
		// After a 38, e 38 must lie above 0 and below the count read after a 37.
		assertTrue(number("e 38") > 0 && number("e 38") < packets);
		host.run("a 39");
		assertTrue(number("e 38") > 0 && number("e 38") < packets);
		host.run("a 21 0");
		host.run("a 40");
		assertTrue(number("e 38") > 0 && number("e 38") < packets);
		// Sleeping past a second lets a reading close, so e 53 is above 0. It stays so after a 37
		// and a frame.
		Thread.sleep(1100);
		assertTrue(number("e 53") > 0);
		host.run("a 37");
		host.frame();
		assertTrue(number("e 53") > 0);
	}

	@Test
	public void aMissingSourceRaisesErrors()
	{
		host.run("a 40");
		assertEquals("0", host.run("e 38"));
		// The errors come in the order 9 then 20, and e 38 still gives 0.
		assertEquals("[9, 20]", host.errors.toString());
	}

	@Test
	public void readingsCloseEverySecond() throws Exception
	{
		mooclickMooStats stats = new mooclickMooStats();
		stats.recordInPacket(10);
		stats.recordOutPacket(30);
		stats.recordOutPacket(20);
		// Packets are 10 in, then 30 and 20 out. That gives a total of 60, an average out of
		// (30+20)/2 = 25, biggest 30, smallest 10, smallest out 20, last 20 and last in 10.
		assertEquals(3, stats.getPacketCount());
		assertEquals(60, stats.getTotalBytes());
		assertEquals(25, stats.getAverageOutPacketSize(), 0);
		assertEquals(30, stats.getBiggestPacket());
		assertEquals(10, stats.getSmallestPacket());
		assertEquals(20, stats.getSmallestOutPacket());
		assertEquals(20, stats.getLastPacketSize());
		assertEquals(10, stats.getLastInPacketSize());
		// All 60 bytes fall in the open second and no reading has closed yet, so the highest is
		// still 0.
		assertEquals(60, stats.getCurrentThroughputReading());
		assertEquals(0, stats.getHighestThroughput());
		Thread.sleep(1050);
		// When the first second closes, its 60 becomes the last reading and the lowest. The 50
		// bytes sent out are the highest out, and the new second is empty.
		assertEquals(0, stats.getCurrentThroughputReading());
		assertEquals(60, stats.getLastThroughputReading());
		assertEquals(50, stats.getHighestOutThroughput());
		assertEquals(60, stats.getLowestThroughput());
		Thread.sleep(1000);
		// A second with no traffic closes at 0, dropping the lowest to 0 while the highest stays
		// 60.
		assertEquals(0, stats.getLastThroughputReading());
		assertEquals(0, stats.getLowestThroughput());
		assertEquals(60, stats.getHighestThroughput());
	}
}
