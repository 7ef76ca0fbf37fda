package moo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain INI file: "[section]" lines, each followed by its "key=value" lines. Every call reads
 * the file named by path, when there is one; saveIni writes the file last read back whole, with
 * its other sections and keys, and makes it when it is absent.
 */
public class mooclickINI {
	private String path;
	/**
	 * Section name to its ordered key/value map, for the file last read.
	 */
	private Map sections;

	/**
	 * load replaces sections with the file's contents. A value written here therefore survives
	 * only if saveIni runs before the next call.
	 */
	public void writePrivateProfileString(String section, String key, String value, String path) {
		load(path);
		Map keys = (Map) sections.get(section);
		if (keys == null) {
			keys = new LinkedHashMap();
			sections.put(section, keys);
		}
		keys.put(key, value);
	}

	public String getPrivateProfileString(String section, String key, String def, String path) {
		load(path);
		Map keys = (Map) sections.get(section);
		// A missing section or a missing key gives def. A key with nothing after '=' gives "".
		if (keys == null || !keys.containsKey(key))
			return def;
		return (String) keys.get(key);
	}

	public void saveIni() {
		try {
			// Writes to the path of the last call, replacing the whole file.
			PrintWriter out = new PrintWriter(new FileWriter(path));
			Iterator s = sections.entrySet().iterator();
			while (s.hasNext()) {
				Map.Entry section = (Map.Entry) s.next();
				out.println("[" + section.getKey() + "]");
				Iterator k = ((Map) section.getValue()).entrySet().iterator();
				while (k.hasNext()) {
					Map.Entry key = (Map.Entry) k.next();
					out.println(key.getKey() + "=" + key.getValue());
				}
			}
			out.close();
		} catch (IOException e) {
		}
	}

	private void load(String path) {
		this.path = path;
		sections = new LinkedHashMap();
		// An absent file reads as empty, with no sections.
		if (!new File(path).exists())
			return;
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			Map keys = null;
			String line;
			while ((line = in.readLine()) != null) {
				// Only the first '=' splits the line, so a value may itself contain '='. For
				// example, "a=b=c" gives key "a" and value "b=c".
				int equals = line.indexOf('=');
				// The brackets must open and close the whole line. A line with spaces around them
				// is not a section.
				if (line.startsWith("[") && line.endsWith("]")) {
					keys = new LinkedHashMap();
					sections.put(line.substring(1, line.length() - 1), keys);
				} else if (keys != null && equals >= 0) {
					keys.put(line.substring(0, equals), line.substring(equals + 1));
				}
			}
			in.close();
		} catch (IOException e) {
		}
	}
}
