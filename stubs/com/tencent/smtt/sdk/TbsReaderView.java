package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for Tencent X5 SDK's TbsReaderView (no registry serves it; the real one renders
 * documents with an engine it fetches). This one shows text files as text.
 */
public class TbsReaderView extends TextView {

	/**
	 * Only these text types open; the real view also opens docx.
	 */
	private static final java.util.List<String> TYPES = Arrays.asList("txt", "log", "csv", "json", "xml");

	public interface ReaderCallback {
		void onCallBackAction(Integer actionId, Object obj1, Object obj2);
	}

	public TbsReaderView(Context context, ReaderCallback callback) {
		super(context);
	}

	public boolean preOpen(String type, boolean loadPlugin) {
		return TYPES.contains(type.toLowerCase());
	}

	public void openFile(Bundle bundle) {
		File file = new File(bundle.getString("filePath"));
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
			setText(new String(data, "UTF-8"));
		} catch (IOException e) {
			setText(e.getMessage());
		}
	}

	public void onStop() {
		setText(null);
	}
}
