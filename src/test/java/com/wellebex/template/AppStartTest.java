/*
 * Checks what application start sets up once Robolectric has created the app. HybridCore holds the
 * application as its context. Its page manager tracks the topmost live activity as activities are
 * created and destroyed. The quote bar tag creates a WxQuoteBarComponent.
 */
package com.wellebex.template;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.jsnquotation.component.WxQuoteBarComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartCreatesCoreTracksTheTopPageAndRegistersTheQuoteBar() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), HybridCore.getInstance().getContext());

		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		// The activity set up last is current. Destroying it makes the first current again, and
		// destroying both leaves none.
		assertSame(second.get(), HybridCore.getInstance().getPageManager().getCurrentActivity());
		second.pause().stop().destroy();
		assertSame(first.get(), HybridCore.getInstance().getPageManager().getCurrentActivity());
		first.pause().stop().destroy();
		assertNull(HybridCore.getInstance().getPageManager().getCurrentActivity());

		// createComponent builds the class registered under the tag, so this shows the app
		// registered the quote bar.
		assertTrue(WXSDKEngine.createComponent(MainApplication.QUOTE_BAR_TAG,
				new WXSDKInstance(RuntimeEnvironment.getApplication())) instanceof WxQuoteBarComponent);
	}
}
