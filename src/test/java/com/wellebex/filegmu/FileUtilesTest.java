/*
 * Robolectric tests of FileUtiles: saving and reading base64 files, downloading from a local HTTP
 * server after the storage permission request, online and local preview intents, and the preview
 * engine's start. Each test gets a fresh activity, a callback that records final progress, finish
 * and fail events as strings, and a loopback server that always answers the same five bytes with
 * an optional Content-Disposition. The helpers await async steps by alternating short sleeps with
 * draining the main looper, up to 500 rounds.
 */
package com.wellebex.filegmu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;
import com.wellebex.gmubase.manager.GmuManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;

@RunWith(RobolectricTestRunner.class)
public class FileUtilesTest {

	private final FileUtiles fu = new FileUtiles();
	/**
	 * A CopyOnWriteArrayList, because the callback may fire on download threads while the test
	 * thread reads the list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private String dir, url, disposition;
	private Activity page;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		dir = Environment.getExternalStorageDirectory() + "/";
		page = Robolectric.buildActivity(Activity.class).setup().get();
		fu.setFileDownloadCallback(new IFileDownloadCallback() {
			public void onDownloadProcess(int total, int length, boolean finished) {
				// Only the finished call is recorded, so intermediate counts cannot make the
				// expected list depend on timing.
				if (finished) events.add("progress " + total + "/" + length);
			}
			public void onDownloadFinish(boolean result, String info, String path) {
				events.add("finish " + result + " " + path);
				// Every finish, successful or not, is passed straight on to gotoPreviewLocal.
				fu.gotoPreviewLocal(result, path);
			}
			public void onDownloadFail(String code, String info) {
				events.add("fail " + code + " " + info);
			}
		});
		// Port 0 lets the system pick a free port, which is read back to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The preview test sets disposition per case; null sends no header.
			if (disposition != null) ex.getResponseHeaders().add("Content-Disposition", disposition);
			// A fixed length of 5 matches the body and gives the 5/5 total the download test
			// expects.
			ex.sendResponseHeaders(200, 5);
			try (OutputStream out = ex.getResponseBody()) {
				out.write("hello".getBytes());
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void savesBase64FileAndReadsItBack() {
		// true allows overwriting; the stored content reads back as the same base64 text.
		assertTrue(fu.saveBase64File(dir + "a.txt", "aGVsbG8=", true));
		assertEquals("aGVsbG8=", fu.getFileWithBase64(dir + "a.txt"));
	}

	@Test
	public void saveKeepsOrOverwritesAnExistingFileAndRefusesEmptyInput() {
		fu.saveBase64File(dir + "a.txt", "aGVsbG8=", true);
		// With overwrite false the call still returns true but keeps the old content.
		assertTrue(fu.saveBase64File(dir + "a.txt", "Ynll", false));
		assertEquals("aGVsbG8=", fu.getFileWithBase64(dir + "a.txt"));
		assertTrue(fu.saveBase64File(dir + "a.txt", "Ynll", true));
		assertEquals("Ynll", fu.getFileWithBase64(dir + "a.txt"));
		// Empty input is refused and no file is made, so reading it back returns null.
		assertFalse(fu.saveBase64File(dir + "b.txt", "", true));
		assertNull(fu.getFileWithBase64(dir + "b.txt"));
	}

	@Test
	public void downloadsWithProgressOnceStorageIsGranted() {
		fu.downloadFileFromServer(url + "/f", dir + "f.txt", true);
		// 0 grants every requested permission; the download starts only after that answer.
		answerPermissionRequest(0);
		awaitEvents(2);
		assertEquals(Arrays.asList("progress 5/5", "finish true " + dir + "f.txt"), events);
		assertEquals("aGVsbG8=", fu.getFileWithBase64(dir + "f.txt"));
	}

	@Test
	public void downloadFailsWhenStorageIsDeniedOrTheFileIsKept() throws Exception {
		fu.downloadFileFromServer(url + "/f", dir + "f.txt", true);
		// -1 denies every permission; the fail event comes first, then a finish with false and a
		// null path.
		answerPermissionRequest(-1);
		awaitEvents(2);
		assertEquals(Arrays.asList("fail 10004 未获取读写权限！", "finish false null"), events);
		events.clear();
		// An existing file with overwrite false fails at once, with no permission request and no
		// waiting.
		new File(dir + "f.txt").createNewFile();
		fu.downloadFileFromServer(url + "/f", dir + "f.txt", false);
		assertEquals(Arrays.asList("fail 10004 文件已存在!"), events);
	}

	@Test
	public void previewsOnlineFileNamedByContentDispositionOrUrl() throws Exception {
		// Granting storage up front means the preview asks for no permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		// Each case is Content-Disposition, request path and expected title: a quoted filename, a
		// percent-encoded UTF-8 filename*, no header, and an inline header with no name; the last
		// two take the name from the URL's last segment, and the title drops the extension.
		String[][] cases = {{"attachment; filename=\"q.txt\"", "/get?id=1", "q"},
				{"attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A.txt", "/get", "报告"}, {null, "/files/u.txt", "u"},
				{"inline", "/docs/report.txt", "report"}};
		for (String[] c : cases) {
			disposition = c[0];
			fu.previewFileOnline(url + c[1], null);
			// The preview downloads off the main thread, so the started activity is polled for.
			Intent open = awaitStartedActivity();
			assertEquals("gmu://file", open.getDataString());
			assertEquals(c[2], open.getStringExtra("bundle_key_gmu_title"));
			JSONObject input = new JSONObject(open.getStringExtra(GmuManager.KEY_INPUT_PARAM));
			// Online previews are cached under download/previewcache, keeping the .txt extension.
			assertEquals(dir + "download/previewcache/" + c[2] + ".txt", input.getString("filePath"));
			assertTrue(input.getBoolean("isPreview"));
		}
	}

	@Test
	public void previewsLocalFileOrReportsItMissing() throws Exception {
		new File(dir + "l.txt").createNewFile();
		fu.previewFileLocal(dir + "l.txt", "Title");
		// Local preview starts the activity without waiting, so it is read directly, with no
		// polling.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("gmu://file", open.getDataString());
		assertEquals("Title", open.getStringExtra("bundle_key_gmu_title"));
		// org.json escapes each '/' as '\/', hence the replace on the expected path.
		assertEquals("{\"filePath\":\"" + dir.replace("/", "\\/") + "l.txt\"}", open.getStringExtra(GmuManager.KEY_INPUT_PARAM));
		fu.previewFileLocal(dir + "m.txt", "Title");
		// A missing file gives only the fail event with code 10003.
		assertEquals(Arrays.asList("fail 10003 文件不存在!"), events);
	}

	@Test
	public void appStartInitsThePreviewEngine() {
		// Nothing in this test starts the engine, so it relies on the application start having
		// done so.
		assertTrue(QbSdk.isTbsCoreInited());
	}

	private void answerPermissionRequest(int result) {
		IntentForResult request = null;
		// Polls up to 500 rounds, about 5 seconds of sleeps, for the permission request; if none
		// comes, request stays null.
		for (int i = 0; i < 500 && request == null; i++) {
			idle();
			request = shadowOf(page).getNextStartedActivityForResult();
		}
		// The answer echoes the asked names with one result per name, each set to result.
		String[] asked = request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[asked.length];
		Arrays.fill(results, result);
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	private void awaitEvents(int count) {
		// Returns after count events or 500 rounds; the caller's assertion reports any shortfall.
		for (int i = 0; i < 500 && events.size() < count; i++) idle();
	}

	private Intent awaitStartedActivity() {
		Intent intent = null;
		for (int i = 0; i < 500 && intent == null; i++) {
			idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	static void idle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// The sleep gives background threads time to post, then idle runs whatever they posted to
		// the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
