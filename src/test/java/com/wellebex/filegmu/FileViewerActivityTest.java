package com.wellebex.filegmu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.smtt.sdk.TbsReaderView;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileViewerActivityTest {

	@Test
	public void showsTheFileAfterTheFirstRunNoticeAndDeletesThePreviewCopyOnClose() throws Exception {
		File file = write("download/previewcache/p.txt");
		FileViewerActivity viewer = open(file.getPath(), true);
		// Before window focus arrives, the page shows the first-run notice instead of the file.
		assertEquals("首次启动预览文件模块，初始化中请稍候......", shown(viewer).getText().toString());
		viewer.onWindowFocusChanged(true);
		assertTrue(shown(viewer) instanceof TbsReaderView);
		assertEquals("hello", shown(viewer).getText().toString());
		// Once the file is shown, the first-run flag is stored as "yes".
		assertEquals("yes", AppConfig.getConfig("fileviewer_init"));
		TextView share = viewer.getHeader().getRightBtn1();
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// No share component is loaded here, so the click only shows a toast.
		assertEquals("请加载分享组件才能进行分享", ShadowToast.getTextOfLatestToast());
		viewer.finish();
		// The file was opened with isPreview true, so finishing the viewer deletes it.
		assertFalse(file.exists());
	}

	@Test
	public void toastsForAMissingOrUnsupportedFile() throws Exception {
		// Nothing was written at this path, so focus brings the missing-file toast.
		open(Environment.getExternalStorageDirectory() + "/m.txt", false).onWindowFocusChanged(true);
		assertTrue(ShadowToast.showedToast("预览文件不存在!"));
		File file = write("d.docx");
		FileViewerActivity viewer = open(file.getPath(), false);
		assertTrue(shown(viewer) instanceof TbsReaderView);
		viewer.onWindowFocusChanged(true);
		assertEquals("不支持该文件格式的预览!", ShadowToast.getTextOfLatestToast());
		viewer.finish();
		// With isPreview false, finish leaves the file in place.
		assertTrue(file.exists());
	}

	private static File write(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Nested names such as download/previewcache need their parent folders made first.
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write("hello");
		}
		return file;
	}

	private static FileViewerActivity open(String path, boolean preview) throws Exception {
		GmuManager.getInstance().openGmu(null, "gmu://file",
				new JSONObject().put("filePath", path).put("isPreview", preview), null);
		// openGmu only records the started intent, so the activity is built from that intent and
		// taken through create, start and resume.
		return Robolectric.buildActivity(FileViewerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	private static TextView shown(FileViewerActivity viewer) {
		// The content's first child is the page, and the shown view is the first child of the
		// page's second child.
		ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		return (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
	}
}
