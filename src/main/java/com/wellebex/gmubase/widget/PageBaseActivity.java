/*
 * Abstract base activity for pages. onCreate builds a PageLayout (a 48 dp header above a content
 * area that takes the rest of the height), sets the title from an intent extra and routes the
 * right button to onRight1ButtonClicked. It then loads the GMU config named by the intent data's
 * host. Only after that does it call onSetContentView with the content area, then onInitPage, so
 * subclasses already have mGmuConfig and the layout when they run.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONObject;

/**
 * The base of GMU pages: a header (title and a right text button) above a content area that the
 * page fills in onSetContentView. Gives the opened GMU's config and input param.
 */
public abstract class PageBaseActivity extends Activity {

	protected PageLayout mLayout;

	protected GmuConfig mGmuConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new PageLayout(this);
		mLayout.mHeader.mTitle.setText(getIntent().getStringExtra("bundle_key_gmu_title"));
		// A method reference, so a subclass's override of the handler is the one called.
		mLayout.mHeader.mRightBtn1.setOnClickListener(this::onRight1ButtonClicked);
		setContentView(mLayout);
		mGmuConfig = GmuManager.getInstance().parseGmuConfig(getIntent().getData().getHost(), null, this);
		onSetContentView(this, mLayout.getContent());
		onInitPage();
	}

	protected abstract void onSetContentView(Context context, ViewGroup parentView);

	protected abstract void onInitPage();

	public void onRight1ButtonClicked(View v) {
	}

	/** The JSONObject handed to openGmu, or null. */
	public JSONObject getGMUInputParam() {
		try {
			// A missing extra or text that isn't JSON throws here, and the catch turns it into
			// null.
			return new JSONObject(getIntent().getStringExtra(GmuManager.KEY_INPUT_PARAM));
		} catch (Exception e) {
			return null;
		}
	}

	public Header getHeader() {
		return mLayout.mHeader;
	}

	public Activity getActivity() {
		return this;
	}

	public static class PageLayout extends LinearLayout {

		private final Header mHeader;

		private final LinearLayout mContent;

		public PageLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			mHeader = new Header(context);
			// A fixed height of 48 dp converted to pixels.
			addView(mHeader, LayoutParams.MATCH_PARENT, GmuUtils.dip2px(context, 48));
			mContent = new LinearLayout(context);
			// Height 0 with weight 1 gives the content all the height left under the header.
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}

		public LinearLayout getContent() {
			return mContent;
		}
	}

	public static class Header extends LinearLayout {

		private final TextView mTitle;

		private final TextView mRightBtn1;

		public Header(Context context) {
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			int padding = GmuUtils.dip2px(context, 12);
			setPadding(padding, 0, padding, 0);
			mTitle = new TextView(context);
			mTitle.setTextSize(18);
			// Width 0 with weight 1 lets the title take all the space left of the button, which
			// pushes the button to the right edge.
			addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mRightBtn1 = new TextView(context);
			// Wraps its content and shows no text until a page sets some.
			addView(mRightBtn1);
		}

		public TextView getRightBtn1() {
			return mRightBtn1;
		}
	}
}
