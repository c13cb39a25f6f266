/*
 * Runs as a Robolectric test that drives FileUtiles through a Base64 round trip on external
 * storage, two downloads from an in-process HttpServer and an online preview that ends in
 * FileViewerActivity. Download results arrive on another thread through IFileDownloadCallback and
 * are put on the events queue. The test thread reads that queue with next(), pumping the main
 * looper with idle() between checks, so main-thread work posted by the downloads still runs. The
 * first download raises a permission request, and the test answers it before waiting for that
 * download's result.
 */
package com.wellebex.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.filegmu.FileUtiles;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.filegmu.IFileDownloadCallback;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The app starts with a page on top; FileUtiles saves and reads back a Base64 file, downloads a file
 * from a loopback server (the user grants storage permission), then previews it online, which opens
 * FileViewerActivity on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExample {

	/**
	 * Lets the test run from a plain JVM: prints each failure's trace and exits 0 only when every
	 * test passed.
	 */
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(FileExample.class);
		for (Failure f : r.getFailures()) System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Written from the download callback's thread and polled by next() on the test thread, hence a
	 * concurrent queue.
	 */
	private final ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<>();

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission request raised by the first download is later read off this activity's
		// shadow as a started-for-result intent.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The trailing slash lets file names be appended directly.
		String dir = Environment.getExternalStorageDirectory() + "/";
		FileUtiles fu = new FileUtiles();

		String base64 = Base64.encodeToString("Hello, file module!".getBytes("UTF-8"), Base64.NO_WRAP);
		System.out.println("saveBase64File: " + fu.saveBase64File(dir + "hello.txt", base64, true));
		String back = fu.getFileWithBase64(dir + "hello.txt");
		// Decoding with flags 0 (DEFAULT) and printing the text shows that the bytes read back are
		// the ones saved.
		System.out.println("getFileWithBase64: " + back + " = \"" + new String(Base64.decode(back, 0), "UTF-8") + "\"");

		StringBuilder text = new StringBuilder();
		// Each line is 31 bytes plus its digits, so 4000 lines give 124000 + 14890 = 138890 bytes,
		// which is 17 chunks of at most 8192 bytes.
		for (int i = 0; i < 4000; i++) text.append("Line ").append(i).append(" of the quarterly report.\n");
		byte[] body = text.toString().getBytes("UTF-8");
		// Port 0 lets the system choose a free port, read back when the URL is built; a backlog of
		// 0 means the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
			// A fixed length sends a Content-Length header, so the client knows the total size
			// while the body is still arriving.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < body.length; i += 8192) { // slowly, so that progress shows
					out.write(body, i, Math.min(8192, body.length - i));
					out.flush();
					// On interrupt the handler returns, and try-with-resources closes the stream
					// before the whole body is sent.
					try { Thread.sleep(10); } catch (InterruptedException e) { return; }
				}
			}
		});
		server.start();
		// The context "/" serves the same body whatever path and query the URL carries.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/download?id=7";
		fu.setFileDownloadCallback(new IFileDownloadCallback() {
			public void onDownloadProcess(int total, int length, boolean finished) {
				System.out.println("  progress " + total + "/" + length + (finished ? " done" : ""));
			}
			public void onDownloadFinish(boolean result, String info, String path) {
				events.add("finish " + result + " " + info + " " + path);
				// A finish whose path contains "/previewcache/" is passed to gotoPreviewLocal, and
				// the test later waits for the activity start that follows; other finishes are
				// only recorded.
				if (path != null && path.contains("/previewcache/")) fu.gotoPreviewLocal(result, path);
			}
			public void onDownloadFail(String code, String info) {
				events.add("fail " + code + " " + info);
			}
		});

		System.out.println("downloadFileFromServer " + url);
		fu.downloadFileFromServer(url, dir + "report.txt", true);
		IntentForResult request = null;
		// Polls for up to 1000 rounds of about 10 ms each; if no request comes, request stays null
		// and reading its intent throws, failing the test.
		for (int i = 0; i < 1000 && request == null; i++) {
			idle();
			request = shadowOf(page).getNextStartedActivityForResult();
		}
		String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		System.out.println("  permission request: " + String.join(", ", asked) + " -> the user grants");
		// Granting in the application shadow makes later permission checks pass, and clearing the
		// started activities keeps the permission intent from being mistaken for the viewer intent
		// awaited later.
		shadowOf(app).grantPermissions(asked);
		shadowOf(app).clearNextStartedActivities();
		// new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every asked
		// permission reads as granted.
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
		System.out.println("  " + next());
		System.out.println("downloadFileFromServer again, keeping the file");
		fu.downloadFileFromServer(url, dir + "report.txt", false);
		System.out.println("  " + next());

		System.out.println("previewFileOnline " + url);
		fu.previewFileOnline(url, "Quarterly report");
		System.out.println("  " + next());
		Intent open = null;
		for (int i = 0; i < 1000 && open == null; i++) {
			idle();
			open = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("  opens " + open.getData() + " " + open.getExtras());
		// The server stays up until the viewer intent is caught, because the preview download
		// needs it.
		server.stop(0);

		// Built with the captured intent, so the viewer gets that intent's data and extras.
		FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, open).setup().get();
		System.out.println("FileViewerActivity before focus: " + describe(viewer));
		viewer.onWindowFocusChanged(true);
		System.out.println("FileViewerActivity after focus: " + describe(viewer));
		TextView share = viewer.getHeader().getRightBtn1();
		System.out.println("\"" + share.getText() + "\" button shown: " + (share.getVisibility() == View.VISIBLE));
		share.performClick();
		System.out.println("  clicked, toast: " + ShadowToast.getTextOfLatestToast());
		// filePath comes from the input param handed to the viewer; it is checked after finish()
		// to show whether the preview copy outlives the page.
		String path = viewer.getGMUInputParam().getString("filePath");
		viewer.finish();
		System.out.println("page closed, preview copy still there: " + new File(path).exists());
	}

	private static String describe(FileViewerActivity viewer) {
		// Walks fixed child positions: the page layout, then its header (title at 0) and its
		// content (the showing view at 0); another layout makes the casts throw.
		ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		TextView title = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
		TextView shown = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		String text = shown.getText().toString();
		return "title \"" + title.getText() + "\", " + shown.getClass().getSimpleName() + " shows \""
				+ text.split("\n")[0] + "\"" + (text.contains("\n") ? " ... (" + text.length() + " chars)" : "");
	}

	private String next() throws InterruptedException {
		// Waits for at most 1000 idle rounds, about 10 s, and returns "nothing" rather than
		// blocking for ever.
		for (int i = 0; i < 1000 && events.isEmpty(); i++) idle();
		return events.isEmpty() ? "nothing" : events.poll();
	}

	private static void idle() throws InterruptedException {
		// The sleep gives background threads time to post, and idle() then runs everything queued
		// on the main looper.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
