package com.pelredor.lib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads an INI file: "[Section]" lines open a section, "key=value" lines fill it, lines starting
 * with ';' or '#' are comments. Names and values are trimmed.
 */
public class SIniReader {
	private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

	public SIniReader(String path, String charset) throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			read(new BufferedReader(new InputStreamReader(is, charset)));
		} finally {
			is.close();
		}
	}

	public SIniReader(InputStream is) throws IOException {
		read(new BufferedReader(new InputStreamReader(is, SSDK.Language)));
	}

	private void read(BufferedReader reader) throws IOException {
		HashMap<String, String> current = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				current = sections.get(name);
				if (current == null) {
					current = new HashMap<String, String>();
					sections.put(name, current);
				}
			} else if (current != null) {
				int pos = line.indexOf('=');
				if (pos > 0)
					current.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
			}
		}
	}

	/** The value, or null when the section or the key is missing. */
	public String getValue(String section, String key) {
		HashMap<String, String> values = sections.get(section);
		if (values == null)
			return null;
		return values.get(key);
	}
}
