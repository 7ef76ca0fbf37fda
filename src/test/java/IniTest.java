import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Actions.CActExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's INI messages: a player's text to the server that saves or loads a value or a string
 * in a file on the server's side.
 */
public class IniTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Host host;

	@After
	public void destroy()
	{
		host.destroy();
	}

	void start(String flags) throws Exception
	{
		host = new Host(flags);
		host.host();
		host.connect("Alice");
	}

	/** Sends the player's text to the server: op, then file, section and key, then the rest. */
	void request(int op, String section, String key, byte... rest)
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		text.write(op);
		for (String field : new String[] { new File(folder.getRoot(), "hiscore").getPath(), section, key })
		{
			text.write(field.length());
			text.write(0);
			text.write(field.getBytes(StandardCharsets.ISO_8859_1), 0, field.length());
		}
		text.write(rest, 0, rest.length);
		host.object.action(6, new CActExtension(new String(text.toByteArray(), StandardCharsets.ISO_8859_1), "0"));
	}

	String answer(int op, String section, String key)
	{
		request(op, section, key);
		host.await(1, host.count(1) + 1);
		return host.run("e 30");
	}

	@Test
	public void savesAndLoadsValuesAndStrings() throws Exception
	{
		start("1 1 0");
		request(11, "scores", "best", (byte) 0xE8, (byte) 0x03, (byte) 0, (byte) 0);
		assertEquals("\u000F\u00E8\u0003\u0000\u0000", answer(13, "scores", "best"));
		request(12, "names", "best", (byte) 4, (byte) 0, (byte) 'Z', (byte) 'o', (byte) 0xEB, (byte) '!');
		assertEquals("\u0010Zo\u00EB!", answer(14, "names", "best"));
		String file = new String(Files.readAllBytes(new File(folder.getRoot(), "hiscore").toPath()), StandardCharsets.ISO_8859_1);
		assertEquals("[scores]\nbest=1000\n[names]\nbest=Zo\u00EB!\n", file.replace("\r", ""));
		assertEquals("\u000F\u0000\u0000\u0000\u0000", answer(13, "scores", "none"));
		byte[] longText = new byte[202];
		Arrays.fill(longText, (byte) 'x');
		longText[0] = (byte) 200;
		longText[1] = 0;
		request(12, "names", "long", longText);
		assertEquals("\u0010" + new String(longText, 2, 200, StandardCharsets.ISO_8859_1), answer(14, "names", "long"));
		host.run("a 6 hello 0");
		host.await(13);
	}

	@Test
	public void forcesImiNames() throws Exception
	{
		start("1 1 1");
		request(11, "scores", "best", (byte) 1, (byte) 0, (byte) 0, (byte) 0);
		assertEquals("\u000F\u0001\u0000\u0000\u0000", answer(13, "scores", "best"));
		assertTrue(new File(folder.getRoot(), "hiscore.imi").exists());
		assertFalse(new File(folder.getRoot(), "hiscore").exists());
	}

	@Test
	public void withoutTheFlagTheTextGoesToTheServer() throws Exception
	{
		start("1 0 0");
		request(11, "scores", "best", (byte) 1, (byte) 0, (byte) 0, (byte) 0);
		host.await(13);
		assertEquals(11, host.run("e 33").charAt(0));
		assertEquals(0, folder.getRoot().list().length);
	}
}
