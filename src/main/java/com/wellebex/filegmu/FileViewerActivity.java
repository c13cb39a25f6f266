/*
 * Shows a local file inside the page with TbsReaderView. When the content is created it holds a
 * notice text until the config key "fileviewer_init" has been stored, and the reader view after
 * that. On the first window focus the activity reads filePath and isPreview from the module input,
 * pre-opens the reader for the file's extension, swaps in the reader, stores the key and opens the
 * file. finish stops the reader and deletes preview cache files; the header's right button shares
 * the file through a share manager looked up by reflection.
 */
package com.wellebex.filegmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class FileViewerActivity extends PageBaseActivity implements TbsReaderView.ReaderCallback {

	/**
	 * Empty until the first focus; finish and sharing also use it, so they act on "" if no input
	 * was given.
	 */
	private String filepath = "";

	private TbsReaderView mTbsReaderView;

	private final String TEMPPATH =  AppConfig.QII_LOCAL_PATH + "fileViewer/temp";

	private static final String NOTICE = "首次启动预览文件模块，初始化中请稍候......";

	private TextView mNoticeView = null;

	/**
	 * True when the stored config value is non-empty.
	 */
	private boolean mHasInit = false;

	/**
	 * Makes sure the file is opened only once, however often focus changes.
	 */
	private boolean mIsFirstTime = true;

	/**
	 * From the isPreview input; true makes finish delete the file.
	 */
	private boolean mIsPreview = false;

	private boolean mShowShareButton = false;

	@Override
	protected void onSetContentView(final Context context,
									ViewGroup parentView) {

		// Created in every case, so it can replace the notice later in onWindowFocusChanged.
		mTbsReaderView = new TbsReaderView(this,this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mNoticeView = new TextView(this);
		mNoticeView.setText(NOTICE);
		mNoticeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mNoticeView.setTextColor(Color.parseColor("#000000"));
		mNoticeView.setGravity(Gravity.CENTER);

		// Any non-empty stored value counts as initialised; "yes" is written after the first
		// pre-open.
		String hasinit = AppConfig.getConfig("fileviewer_init");
		if(TextUtils.isEmpty(hasinit))
			mHasInit = false;
		else
			mHasInit = true;

		if(mHasInit){
			mLayout.getContent().addView(mTbsReaderView, lp);
		}else{
			mLayout.getContent().addView(mNoticeView, lp);
		}
	}

	@Override
	protected void onInitPage() {
		if(mGmuConfig != null) {
			JSONObject j = mGmuConfig.getConfig();
			if (j != null) {
				mShowShareButton = j.optBoolean("showShareButton");
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume so the header follows the flag read in onInitPage.
		showShareButton(mShowShareButton);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus && mIsFirstTime){
			mIsFirstTime = false;
			//1.传递参数,filePath  等
			JSONObject inputparam = this.getGMUInputParam();
			if (inputparam != null) {
				filepath = inputparam.optString("filePath");
				mIsPreview = inputparam.optBoolean("isPreview");
			}

			try {
				File file = new File(filepath);
				if (!file.exists()) {
					// A missing file only shows a toast; the open attempt below still runs.
					Toast.makeText(this, "预览文件不存在!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(!TextUtils.isEmpty(filepath)){
				// A dot is needed for the extension, e.g. "/x/report.pdf" gives "pdf".
				if(filepath.contains(".") && filepath.length()>1){
					Bundle bundle = new Bundle();
					bundle.putString("filePath", filepath);
					bundle.putString("tempPath", TEMPPATH);
					String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
					// 加载插件中
					boolean result = mTbsReaderView.preOpen(extension, false);
					// On the first run the notice is replaced by the reader before opening.
					if(!mHasInit){
						mLayout.getContent().removeView(mNoticeView);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						mLayout.getContent().addView(mTbsReaderView,lp);
					}
					// Stored whether or not the pre-open succeeded.
					AppConfig.setConfig("fileviewer_init", "yes");
					mHasInit = true;

					// 插件加载成功
					if (result) {
						mTbsReaderView.openFile(bundle);
					} else {
						Toast.makeText(this, "不支持该文件格式的预览!",Toast.LENGTH_SHORT).show();

					}
				}
			}
		}

	}


	@Override
	public void onCallBackAction(Integer actionId, Object obj1, Object obj2) {

	}
	@Override
	public void finish() {
		super.finish();
		if(mTbsReaderView!=null){
			mTbsReaderView.onStop();
		}
		// Only preview cache copies are deleted; other local files are left in place.
		if(mIsPreview){
			try {
				File file = new File(filepath);
				file.delete();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void showShareButton(boolean show){
		if(getHeader() != null){
			// The text is set every time, and only the visibility follows show.
			getHeader().getRightBtn1().setText("分享");
			if(show){
				getHeader().getRightBtn1().setVisibility(View.VISIBLE);
			}else{
				getHeader().getRightBtn1().setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onRight1ButtonClicked(View v){
		super.onRight1ButtonClicked(v);
		//分享
		//通过反射获取分享component中的方法
		try {
			// Looked up by name, so this module works without the share module: a missing class
			// shows a toast, and other failures are only printed.
			Class<?> shareManager = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
			Method getInstance = shareManager.getMethod("getInstance");
			Object instance = getInstance.invoke(null);
			Method setShareParams = shareManager.getMethod("setShareParams", new Class[] {Context.class,
					String.class, String.class, String.class, Bitmap.class, String.class});
			// Passes the activity, the file path and the type "file"; the other arguments are
			// null.
			setShareParams.invoke(instance, new Object[] {getActivity(),
					null, filepath, null, null, "file"});

			Method showShareDialog = shareManager.getMethod("showShareDialog");
			showShareDialog.invoke(instance);

		} catch (ClassNotFoundException e1) {
			Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
