import Actions.CActExtension;

import Expressions.CValue;

import Objects.CExtension;

import RunLoop.CRun;

import Services.CBinaryFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import obviRel.CRunmooclick;

/**
 * Does the engine's part for one CRunmooclick. Arguments: the three flags of the edit data
 * (select on event, enable the server's INI messages, force .imi names), 0 or 1 each. A frame
 * runs about every 20 ms; between frames each line of standard input is run:
 * "a N p1 p2 ..." runs action N, "c N" prints condition N, "e N [p]" prints expression N with
 * parameter p. Every event raised prints "event N". At the end of input the object is destroyed.
 */
public class MooClickExample
{
	public final CRunmooclick object = new CRunmooclick();

	public MooClickExample(String[] flags, IntConsumer events)
	{
		// The edit data is four little-endian ints: a first int left 0, then the three flags in
		// order. A flag not given reads as 0, and a flag that is not a number throws.
		ByteBuffer editData = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		editData.putInt(0);
		for (int f = 0; f < 3; f++)
			editData.putInt(f < flags.length ? Integer.parseInt(flags[f]) : 0);
		object.ho = new CExtension(events);
		object.rh = new CRun();
		object.createRunObject(new CBinaryFile(editData.array()), null, 0);
	}

	/**
	 * Runs one line; gives what a condition or an expression returns, or null.
	 */
	public String run(String line)
	{
		// Every line needs a number after its letter. A line of one word, or one whose second word
		// is not a number, throws.
		String[] words = line.trim().split("\\s+");
		int num = Integer.parseInt(words[1]);
		switch (words[0])
		{
			case "a":
				object.action(num, new CActExtension(Arrays.copyOfRange(words, 2, words.length)));
				return null;
			case "c":
				return String.valueOf(object.condition(num, null));
			// Any first word other than "a" or "c" is run as an expression.
			default:
				if (words.length > 2)
					object.ho.setExpParam(new CValue(Integer.parseInt(words[2])));
				return object.expression(num).toString();
		}
	}

	public static void main(String[] args) throws Exception
	{
		MooClickExample host = new MooClickExample(args, code -> System.out.println("event " + code));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// A distinct String object is used so that the loop's identity test matches only this
		// marker. A typed line reading "end" is a different object and is run as a command.
		String end = new String("end");
		Thread input = new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null; )
					if (!line.trim().isEmpty())
						lines.add(line);
			}
			catch (Exception e)
			{
			}
			// Added both at end of input and after a read failure, so the main loop always stops.
			lines.add(end);
		});
		// A daemon thread does not keep the VM alive while it is blocked in readLine.
		input.setDaemon(true);
		input.start();
		while (true)
		{
			// A frame runs before every poll. Frames therefore keep coming at least every 20 ms,
			// whether or not lines arrive.
			host.object.handleRunObject();
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (line == end)
				break;
			if (line != null)
			{
				String result = host.run(line);
				if (result != null)
					System.out.println(result);
			}
		}
		host.object.destroyRunObject(false);
		// Exits at once, even if the input thread is still blocked reading.
		System.exit(0);
	}
}
