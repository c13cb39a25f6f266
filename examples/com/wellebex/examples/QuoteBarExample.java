/*
 * Runs as a Robolectric test that creates the component registered as "quotebar" through
 * WXSDKEngine and uses its host view as the activity's content. Its WXSDKInstance overrides
 * fireEvent to print, so every event the component fires shows in the output. The test sets stock
 * properties, clicks the day and minutes period buttons, reads the period list from the popup,
 * picks the third entry, then clicks the trend button. printTabs shows the tab row after each
 * step.
 */
package com.wellebex.examples;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.wellebex.jsnquotation.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part of Weex for a quote page: creates the "quotebar" component (registered by
 * MainApplication) for an activity, sets the stock, clicks tabs and picks a minutes period.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteBarExample {

	/**
	 * Lets the test run from a plain JVM, exiting 0 only when it passed.
	 */
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(QuoteBarExample.class);
		for (Failure f : r.getFailures()) System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Printing in fireEvent shows the event type and data instead of passing them on.
		WXSDKInstance instance = new WXSDKInstance(activity) {
			@Override
			public void fireEvent(String ref, String type, Map<String, Object> data) {
				System.out.println("event " + type + " " + data);
			}
		};
		// The tag must match the name the component was registered under.
		WXComponent bar = WXSDKEngine.createComponent("quotebar", instance); // MainApplication.QUOTE_BAR_TAG
		// Cast to ViewGroup because printTabs reads its children as the tabs.
		ViewGroup host = (ViewGroup) bar.getHostView();
		activity.setContentView(host);
		// A LinkedHashMap keeps the properties in the order they are put.
		Map<String, Object> props = new LinkedHashMap<>();
		props.put("stockcode", "600000");
		props.put("codetype", "XSHG.ESA");
		props.put("stockname", "浦发银行");
		bar.updateProperties(props);
		printTabs(host);
		System.out.println("click 日K");
		host.findViewById(R.id.hlsdg_qii_bar_kline_period_day_button).performClick();
		printTabs(host);
		System.out.println("click 分钟");
		host.findViewById(R.id.hlsdg_qii_bar_kline_period_minutes_button).performClick();
		// The drop-down is not part of the host's view tree, so it is found as the application
		// shadow's latest popup window.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		StringBuilder periods = new StringBuilder("drop-down shown=" + popup.isShowing() + ":");
		for (int i = 0; i < list.getCount(); i++) {
			periods.append(' ').append(list.getItemAtPosition(i));
		}
		System.out.println(periods);
		System.out.println("pick " + list.getItemAtPosition(2));
		// Clicks position 2 with id 2, the same entry printed just above; the clicked view is
		// given as null.
		list.performItemClick(null, 2, 2);
		printTabs(host);
		System.out.println("click 分时");
		host.findViewById(R.id.hlsdg_qii_bar_trend_button).performClick();
		printTabs(host);
	}

	/** The tabs in order, the selected one (with a background) in brackets. */
	private static void printTabs(ViewGroup host) {
		// A tab counts as selected when it has a background. Each child is cast to TextView, so
		// any other child throws.
		StringBuilder tabs = new StringBuilder("tabs:");
		for (int i = 0; i < host.getChildCount(); i++) {
			TextView tab = (TextView) host.getChildAt(i);
			tabs.append(tab.getBackground() != null ? " [" + tab.getText() + "]" : " " + tab.getText());
		}
		System.out.println(tabs);
	}
}
