package com.wellebex.jsnquotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.wellebex.quotewidget.widget.QiiButtonGroupHasBG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WxQuoteBarComponentTest {

	/**
	 * Events in firing order; JUnit builds a fresh test instance, and so a fresh list, for each
	 * test.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Kept so a test can push more properties into the same component later.
	 */
	private WXComponent component;

	/** The "quotebar" component (MainApplication.QUOTE_BAR_TAG) of a stock of the code type, shown in an activity. */
	private ViewGroup bar(String codeType) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The stub looks up the class registered under "quotebar". That tag has to have been
		// registered when the app started, or the lookup yields null.
		component = WXSDKEngine.createComponent("quotebar", new WXSDKInstance(activity) {
			@Override
			public void fireEvent(String ref, String type, Map<String, Object> data) {
				// Only the event type and its chartType are recorded, e.g. "hsclick:KLINEWEEK".
				events.add(type + ":" + data.get("chartType"));
			}
		});
		activity.setContentView(component.getHostView());
		Map<String, Object> props = new HashMap<>();
		props.put("stockcode", "600000");
		props.put("codetype", codeType);
		props.put("stockname", "浦发银行");
		component.updateProperties(props);
		return (ViewGroup) component.getHostView();
	}

	private static String tabs(ViewGroup bar) {
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Labels are joined with single spaces and no leading space, e.g. "分时 日K 周K 月K".
			tabs.append(i == 0 ? "" : " ").append(((TextView) bar.getChildAt(i)).getText());
		}
		return tabs.toString();
	}

	private static ListView openMinutes(ViewGroup bar) {
		bar.findViewById(R.id.hlsdg_qii_bar_kline_period_minutes_button).performClick();
		// The drop-down is the popup most recently shown in the application.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView();
	}

	@Test
	public void job() throws Exception {
		ViewGroup bar = bar("XSHG.ESA");
		assertEquals("分时 5日 日K 周K 月K 分钟", tabs(bar));
		bar.findViewById(R.id.hlsdg_qii_bar_5daytrend_button).performClick();
		// Position 1 is "5分", which fires KLINE5MIN.
		openMinutes(bar).performItemClick(null, 1, 1);
		bar.findViewById(R.id.hlsdg_qii_bar_kline_period_week_button).performClick();
		// One event per click, in click order.
		assertEquals("[hsclick:TRENDLINE5DAY, hsclick:KLINE5MIN, hsclick:KLINEWEEK]", events.toString());
	}

	@Test
	public void tabsByMarketExactBeforePrefixElseDefault() throws Exception {
		// Cut to "XSHE.ESA", an exact match, which wins over the earlier prefix entry "XSHE".
		assertEquals("分时 5日 日K 周K 月K 分钟", tabs(bar("XSHE.ESA.M")));
		// These code types get five tabs, without 分钟.
		assertEquals("分时 5日 日K 周K 月K", tabs(bar("XSHG.KCB")));
		assertEquals("分时 5日 日K 周K 月K", tabs(bar("SS")));
		assertEquals("分时 5日 日K 周K 月K", tabs(bar("SZ")));
		// XHKG gets neither the 5日 nor the 分钟 tab.
		assertEquals("分时 日K 周K 月K", tabs(bar("XHKG")));
	}

	@Test
	public void switchingStockReplacesTheTabs() throws Exception {
		ViewGroup bar = bar("XSHG.ESA");
		// Only codetype changes, and the same host view is rebuilt with the new market's tabs.
		component.updateProperties(Collections.singletonMap("codetype", "XHKG"));
		assertEquals("分时 日K 周K 月K", tabs(bar));
	}

	@Test
	public void minutesDropDownListsPeriodsInOrder() throws Exception {
		ViewGroup bar = bar("XSHE.ESA");
		for (int i = 0; i < 5; i++) {
			// Reopened each round, and openMinutes asserts the popup is showing.
			ListView list = openMinutes(bar);
			// The item at position i must be the i-th period label.
			assertEquals(new String[]{"1分", "5分", "15分", "30分", "60分"}[i], list.getItemAtPosition(i));
			list.performItemClick(null, i, i);
		}
		assertEquals("[hsclick:KLINE1MIN, hsclick:KLINE5MIN, hsclick:KLINE15MIN, hsclick:KLINE30MIN, hsclick:KLINE60MIN]", events.toString());
	}

	@Test
	public void selectedTabHasPillOrUnderline() throws Exception {
		// The config sets no style: white text on a black pill.
		ViewGroup bar = bar("XSHG");
		TextView day = (TextView) bar.findViewById(R.id.hlsdg_qii_bar_kline_period_day_button);
		day.performClick();
		// The selected tab gets a black GradientDrawable fill and white text, while the unselected
		// trend tab has no background.
		assertEquals(Color.BLACK, ((GradientDrawable) day.getBackground()).getColor().getDefaultColor());
		assertEquals(Color.WHITE, day.getCurrentTextColor());
		assertNull(bar.findViewById(R.id.hlsdg_qii_bar_trend_button).getBackground());

		// A separate button group with the custom tab menu style on checks the underline style.
		QiiButtonGroupHasBG underlined = new QiiButtonGroupHasBG(RuntimeEnvironment.getApplication());
		underlined.addButton("a", 1, R.style.hljsq_qii_quote_bar_nomal_value, Color.RED, Color.GRAY);
		underlined.setGradientDrawable(new GradientDrawable());
		underlined.setCustomTabMenuStyleEffective(true);
		underlined.getButtonTextView(1).performClick();
		// After selection, the background is a LayerDrawable whose first layer is a ColorDrawable
		// in the red passed to addButton.
		LayerDrawable line = (LayerDrawable) underlined.getButtonTextView(1).getBackground();
		assertEquals(Color.RED, ((ColorDrawable) line.getDrawable(0)).getColor());
	}
}
