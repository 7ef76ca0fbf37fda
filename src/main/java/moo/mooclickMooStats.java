package moo;

/**
 * Traffic statistics of the network, a player, a server or a connection. Each figure is kept
 * three times: for all packets, for those read (in) and for those written (out). Throughput
 * readings are the bytes of one second; a reading closes whenever a full second has passed, when
 * runHandle, a record or a reading getter is called, so statistics that nobody runs close theirs
 * too. Network threads record while the engine's thread reads, so every method holds the lock.
 */
public class mooclickMooStats {
	/**
	 * Indices into every array below: ALL, IN and OUT.
	 */
	private static final int ALL = 0;
	private static final int IN = 1;
	private static final int OUT = 2;

	private long created = System.currentTimeMillis();
	private long readingStart = created;
	private long lastData = created;
	private int readings = 0;
	private int[] packets = new int[3];
	private int[] bytes = new int[3];
	private int[] biggest = new int[3];
	private int[] smallest = new int[3];
	private int[] lastPacket = new int[3];
	private int[] current = new int[3];
	private int[] lastReading = new int[3];
	private int[] highest = new int[3];
	private int[] lowest = new int[3];

	public synchronized void recordInPacket(int len) {
		record(IN, len);
	}

	public synchronized void recordOutPacket(int len) {
		record(OUT, len);
	}

	private void record(int way, int len) {
		// Pending seconds are closed first, so this packet's bytes land in the reading of the
		// second now running, not in one already closed.
		runHandle();
		// Each packet is counted twice, once under ALL and once under its own direction.
		for (int k : new int[] { ALL, way }) {
			packets[k]++;
			bytes[k] += len;
			current[k] += len;
			lastPacket[k] = len;
			if (len > biggest[k])
				biggest[k] = len;
			// smallest starts at 0, so the first packet sets it rather than comparing against 0.
			if (packets[k] == 1 || len < smallest[k])
				smallest[k] = len;
		}
	}

	/**
	 * Closes the reading of every full second that has passed since the last one closed.
	 */
	public synchronized void runHandle() {
		long now = System.currentTimeMillis();
		// A loop rather than a single step, so that a gap closes one reading per second. For
		// example, 3.5 s without a call closes three readings: the first holds the bytes, the next
		// two hold 0, which drives lowest to 0. readingStart moves by whole seconds so readings
		// stay aligned to the creation time.
		while (now - readingStart >= 1000) {
			readingStart += 1000;
			for (int k = ALL; k <= OUT; k++) {
				lastReading[k] = current[k];
				// The first reading sets both highest and lowest, since both start at 0.
				if (readings == 0 || current[k] > highest[k])
					highest[k] = current[k];
				if (readings == 0 || current[k] < lowest[k])
					lowest[k] = current[k];
				current[k] = 0;
			}
			readings++;
		}
	}

	public synchronized void setSinceLastData() {
		lastData = System.currentTimeMillis();
	}

	public synchronized long getSinceLastData() {
		return System.currentTimeMillis() - lastData;
	}

	public synchronized long getRuntime() {
		return System.currentTimeMillis() - created;
	}

	private double average(int k) {
		// Gives 0 with no packets. For example, packets of 100, 200 and 300 bytes average 200.0.
		return packets[k] == 0 ? 0 : (double) bytes[k] / packets[k];
	}

	private double throughput(int k) {
		// Bytes per second over the whole runtime; the floor of 1 ms avoids dividing by zero. For
		// example, 5000 bytes after 2500 ms give 2000.0.
		return bytes[k] * 1000.0 / Math.max(1, System.currentTimeMillis() - created);
	}

	public synchronized int getPacketCount() { return packets[ALL]; }
	public synchronized int getInPacketCount() { return packets[IN]; }
	public synchronized int getOutPacketCount() { return packets[OUT]; }
	public synchronized int getTotalBytes() { return bytes[ALL]; }
	public synchronized int getInBytes() { return bytes[IN]; }
	public synchronized int getOutBytes() { return bytes[OUT]; }
	public synchronized double getAveragePacketSize() { return average(ALL); }
	public synchronized double getAverageInPacketSize() { return average(IN); }
	public synchronized double getAverageOutPacketSize() { return average(OUT); }
	public synchronized double getThroughput() { return throughput(ALL); }
	public synchronized double getInThroughput() { return throughput(IN); }
	public synchronized double getOutThroughput() { return throughput(OUT); }
	public synchronized int getBiggestPacket() { return biggest[ALL]; }
	public synchronized int getBiggestInPacket() { return biggest[IN]; }
	public synchronized int getBiggestOutPacket() { return biggest[OUT]; }
	public synchronized int getSmallestPacket() { return smallest[ALL]; }
	public synchronized int getSmallestInPacket() { return smallest[IN]; }
	public synchronized int getSmallestOutPacket() { return smallest[OUT]; }
	public synchronized int getLastPacketSize() { return lastPacket[ALL]; }
	public synchronized int getLastInPacketSize() { return lastPacket[IN]; }
	public synchronized int getLastOutPacketSize() { return lastPacket[OUT]; }

	/**
	 * Highest and lowest are 0 until the first second closes.
	 */
	public synchronized int getHighestThroughput() { runHandle(); return highest[ALL]; }
	public synchronized int getHighestInThroughput() { runHandle(); return highest[IN]; }
	public synchronized int getHighestOutThroughput() { runHandle(); return highest[OUT]; }
	public synchronized int getLowestThroughput() { runHandle(); return lowest[ALL]; }
	public synchronized int getLowestInThroughput() { runHandle(); return lowest[IN]; }
	public synchronized int getLowestOutThroughput() { runHandle(); return lowest[OUT]; }
	/**
	 * The bytes of the second still running, not yet a closed reading.
	 */
	public synchronized int getCurrentThroughputReading() { runHandle(); return current[ALL]; }
	public synchronized int getCurrentInThroughputReading() { runHandle(); return current[IN]; }
	public synchronized int getCurrentOutThroughputReading() { runHandle(); return current[OUT]; }
	public synchronized int getLastThroughputReading() { runHandle(); return lastReading[ALL]; }
	public synchronized int getLastInThroughputReading() { runHandle(); return lastReading[IN]; }
	public synchronized int getLastOutThroughputReading() { runHandle(); return lastReading[OUT]; }
}
