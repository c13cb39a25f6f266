package com.wellebex.template;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.wellebex.filegmu.FileUtiles;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.jsnquotation.component.WxQuoteBarComponent;

/**
 * The app start: the core with the current-activity tracking, the file-preview engine and the
 * quote bar's Weex component.
 */
public class MainApplication extends Application {

	public static final String QUOTE_BAR_TAG = "quotebar";

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets up the core with the current-activity tracking before the other parts start.
		new HybridCore(this);
		// appStartInitsThePreviewEngine checks the result of this step.
		new FileUtiles().init();
		// Weex pages name the quote bar by QUOTE_BAR_TAG. It is registered here, at start, so it
		// exists before any page renders.
		WXSDKEngine.registerComponent(QUOTE_BAR_TAG, WxQuoteBarComponent.class);
	}
}
