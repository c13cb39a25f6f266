package com.wellebex.message.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Reads a protocol template: lines of biz id, field name and field tag; '#' starts a comment.
 * With no file at the path, the built-in template is read.
 */
public class TemplateParser {
	private final Map<Integer, Map<String, Integer>> mBizs = new HashMap<>();

	public TemplateParser(String path) {
		File file = new File(path);
		// A missing path, or one that is not a file, falls back to the resource beside this class.
		try (InputStream in = file.isFile() ? new FileInputStream(file)
				: TemplateParser.class.getResourceAsStream("h5_protocol_template")) {
			// Splits on \n. trim also drops a trailing \r.
			for (String line : new String(in.readAllBytes(), UTF_8).split("\n")) {
				String[] f = line.trim().split("\\s+");
				// Lines without exactly three fields are skipped. A non-numeric id or tag throws
				// NumberFormatException. A repeated name keeps its last tag.
				if (f.length == 3 && !f[0].startsWith("#")) {
					mBizs.computeIfAbsent(Integer.valueOf(f[0]), k -> new HashMap<>()).put(f[1], Integer.valueOf(f[2]));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map<Integer, Map<String, Integer>> getBizs() {
		return mBizs;
	}
}
