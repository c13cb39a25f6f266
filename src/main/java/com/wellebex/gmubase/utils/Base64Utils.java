/*
 * Converts between files and Base64 text with android.util.Base64, holding each whole file in
 * memory.
 */
package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64Utils {

	public static void decodeToFile(String path, String base64) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// DEFAULT decoding accepts line breaks in the text; an existing file at the path is
			// overwritten.
			out.write(Base64.decode(base64, Base64.DEFAULT));
		}
	}

	public static String encodeFile(String path) throws IOException {
		File file = new File(path);
		// Sized from the file's length; readFully throws EOFException if fewer bytes can be read.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		// NO_WRAP keeps the output on a single line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
