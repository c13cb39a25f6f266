/*
 * Builds a Weex component that shows a horizontal bar of chart tabs (trend, five-day trend, day,
 * week and month K-line, net value, and a minutes K-line drop-down) for one stock, and reports tab
 * taps to the script side. The host view is built first, reading the "stock_detail" GMU config and
 * its style into colour fields. Setting the stock code and code type through properties then
 * rebuilds the tabs: the "quoteChart" config entry whose markets match the stock's code type picks
 * which buttons appear. The minutes tab opens a popup list whose choices, like every other tab,
 * are sent out as an "hsclick" event with a chartType string.
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.jsnquotation.R;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.widget.QiiButtonGroupHasBG;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weex component whose host view is a QiiButtonGroupHasBG; the tab set depends on the stock's code
 * type and on the GMU config, not on fixed markup.
 */
public class WxQuoteBarComponent extends WXComponent {

    private static final String TAG = "WxQuoteBarComponent";

    /**
     * Host view returned to Weex; every button-building and styling call in this class writes to
     * it.
     */
    private QiiButtonGroupHasBG mQuoteBar;
    /**
     * Filled by setProperty; the code type decides which quoteChart entry is used, and the code
     * must also be set before any tabs are built.
     */
    private Stock mStock;
    /**
     * Kept after the first successful read, so a later rebuild still sees the last array found
     * even if the config no longer has "quoteChart".
     */
    private JSONArray mGmuQuoteChartArray;
    /**
     * Cached by getGmuCfg; initGmu and stockQuoteChartInit only read it and skip their config
     * steps when it is null.
     */
    private GmuConfig mGmuConfig;

    /**
     * Style object of the GMU config, read by initGmu and passed to getGmuStyleColorValue for the
     * tab background colour.
     */
    private JSONObject mGmuStyleObj;
    /**
     * Set true only when tabMenuStyle is "underline"; together with isUseCustomTabMenuColor it
     * chooses between a custom selected text colour and a rounded background.
     */
    private Boolean isUseCustomTabMenuStyle = false;
    /**
     * Set by either a selected text colour or a selected line colour in the style, so with the
     * underline style a line colour alone is enough to turn it on.
     */
    private Boolean isUseCustomTabMenuColor = false;
    /**
     * Selected text colour used when the underline style applies; it stays "#000000" unless
     * tabViewSelectedTextColor is configured.
     */
    private String customTabMenuColorValue = "#000000";
    /**
     * Colour of the rounded selected-tab background; it stays "#000000" unless
     * tabViewSelectedLineColor is configured.
     */
    private String customTabMenuLineColorValue = "#000000";

    /**
     * Extra chart keys for the minutes tab, stored by handleMinutesKLine and read when the popup
     * list is first built.
     */
    private JSONArray mKLineMinutes;
    /**
     * Stays null until the first tap on the minutes tab, which builds it through
     * activeKLineMinutes.
     */
    protected PopupWindow mKLineMinutesPopupWindow;
    protected ListView mKLineMinutesListView;

    public WxQuoteBarComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Creates the stock holder and the bar, applies the config style, and wires every button tap
     * to onViewClick; the bar starts empty until both stock properties arrive.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        Log.e(TAG, "initComponentHostView begin");
        mStock = new Stock();

        mQuoteBar = new QiiButtonGroupHasBG(context);

        // Weight 1 lets the bar take the free width when its parent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        mQuoteBar.setLayoutParams(params);

        // Order matters: getGmuCfg fills mGmuConfig, which initGmu reads, and initGmu calls
        // setGradientDrawable, so the bar must already exist.
        getGmuCfg();
        initGmu();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v, v.getId());
            }
        };
        // Checked after initGmu, since only initGmu can set the flag.
        if (isUseCustomTabMenuStyle) {
            mQuoteBar.setCustomTabMenuStyleEffective(true);
        }
        mQuoteBar.setOnButtonClick(onClickListener);

        Log.e(TAG, "initComponentHostView end");

        return mQuoteBar;
    }

    /**
     * Handles the three stock properties and passes any other key to WXComponent; mStock is
     * created in initComponentHostView, so these keys depend on the host view existing first.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        Log.e(TAG, "setProperty, key=" + key);

        switch (key) {
            case "stockcode":
                // A missing or non-string value gives null, which leaves the field unchanged but
                // still reports the key as handled.
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    mStock.setStockCode(value);
                    // Rebuilds the tabs only once both code and type are known; for example,
                    // setting stockcode first does nothing visible until codetype follows.
                    initData();
                }
                return true;
            case "codetype":
                value = WXUtils.getString(param, null);
                if (value != null) {
                    mStock.setCodeType(value);
                    initData();
                }
                return true;
            case "stockname":
                value = WXUtils.getString(param, null);
                if (value != null) {
                    // The name alone never triggers a rebuild, since tab choice depends only on
                    // code and type.
                    mStock.setStockName(value);
                }
                return true;
        }
        return super.setProperty(key, param);
    }


    /**
     * Uses the view's own id, not the id parameter, to map each tab to a chartType event; the
     * minutes tab opens its popup instead of sending an event.
     */
    protected void onViewClick(View view, int id) {
        int viewId = view.getId();
        Log.d(TAG, "onViewClick, id=" + viewId);

        if (R.id.hlsdg_qii_bar_kline_period_day_button == viewId) {
            sendClickEvent("KLINEDAY");
        } else if (R.id.hlsdg_qii_bar_kline_period_week_button == viewId) {
            sendClickEvent("KLINEWEEK");
        } else if (R.id.hlsdg_qii_bar_kline_period_month_button == viewId) {
            sendClickEvent("KLINEMONTH");
        } else if (R.id.hlsdg_qii_bar_trend_button == viewId) {
            sendClickEvent("TRENDLINE");
        } else if (R.id.hlsdg_qii_bar_5daytrend_button == viewId) {
            sendClickEvent("TRENDLINE5DAY");
        } else if (R.id.hlsdg_qii_bar_kline_period_minutes_button == viewId) {
            // The popup is built once, on the first tap, so its choices reflect the extra charts
            // known at that moment.
            if (mKLineMinutesPopupWindow == null) {
                activeKLineMinutes();
            }
            // A second tap while the popup is showing does nothing; the arrow turns up only when
            // it opens.
            if (!mKLineMinutesPopupWindow.isShowing()) {
                TextView vv = mQuoteBar.getButtonTextView(viewId);
                changeIcon(vv, 1);
                if(getContext() != null) {
                    // Opens just below the minutes button, shifted 6 px left and 16 px down.
                    mKLineMinutesPopupWindow.showAsDropDown(vv, -6, 16);
                }
            }

        } else if (R.id.hlsdg_qii_bar_fund_net_worth_button == viewId) {
            sendClickEvent("NETVALUE");
        } else if (R.id.hlsdg_qii_bar_level2_button == viewId) {
        }

        // Any other tab resets the minutes button to the black down arrow and clears its pop-down
        // state; if the bar has no minutes button the method returns here.
        if (viewId != R.id.hlsdg_qii_bar_kline_period_minutes_button) {
            TextView v = mQuoteBar.getButtonTextView(R.id.hlsdg_qii_bar_kline_period_minutes_button);
            if (v == null)
                return;
            changeIcon(v, 2);
            mQuoteBar.setIsPopDownItemClick(false);
        }
    }

    /**
     * Puts an arrow at the right of the tab text: 0 is the white down arrow, 1 the white up arrow
     * shown while the popup is open, 2 the black down arrow for the idle state.
     */
    public void changeIcon(TextView v, int flag) {
        Drawable nav_up = null;
        if (flag == 0) {
            nav_up = getContext().getResources().getDrawable(R.drawable.hljsq_trendwhitearrowdown);
        } else if (flag == 1) {
            nav_up = getContext().getResources().getDrawable(R.drawable.hljsq_trendwhitearrowup);
        } else if (flag == 2) {
            nav_up = getContext().getResources().getDrawable(R.drawable.hljsq_trendblackarrowdown);
        }
        nav_up.setBounds(0, 0, 2, 2);
        v.setCompoundDrawablePadding(6);
        v.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
    }

    /**
     * Gate for rebuilding: stockQuoteChartInit needs both values, because checkQuoteMarketExist
     * reads the code type directly.
     */
    private void initData() {
        if (mStock.getStockCode() != null && mStock.getCodeType() != null) {
            stockQuoteChartInit();
        }
    }

    /**
     * Parses the "stock_detail" config once and returns the cached object afterwards.
     */
    private GmuConfig getGmuCfg() {
        if (mGmuConfig == null) {
            mGmuConfig = GmuManager.getInstance().parseGmuConfig("stock_detail", null, null);
        }
        return mGmuConfig;
    }

    /**
     * Reads the style into the custom-colour fields and may set a rounded selected-tab background
     * on the bar; with no config or no style, the defaults above stay in force.
     */
    private void initGmu() {
        if (mGmuConfig != null) {
            mGmuStyleObj = mGmuConfig.getStyle();
        }
        if (mGmuStyleObj != null) {
            GradientDrawable tabviewSelectedTvV_drawable;
            if (mGmuStyleObj.has("tabMenuStyle")) {
                try {
                    // Only the exact string "underline" turns on the custom style; any other value
                    // takes the line-colour branch.
                    if (mGmuStyleObj.getString("tabMenuStyle").equals("underline")) {
                        isUseCustomTabMenuStyle = true;

                        // With the underline style the text colour is the custom part; the line
                        // colour is still handled by the block below.
                        if (mGmuStyleObj.has("tabViewSelectedTextColor")) {
                            isUseCustomTabMenuColor = true;
                            customTabMenuColorValue = mGmuStyleObj.getString("tabViewSelectedTextColor");
                        }
                    } else {
                        // For non-underline styles a configured line colour becomes a 14dp rounded
                        // background; an unparseable colour falls back to black.
                        if (mGmuStyleObj.has("tabViewSelectedLineColor")) {
                            isUseCustomTabMenuColor = true;
                            customTabMenuLineColorValue = mGmuStyleObj.getString("tabViewSelectedLineColor");

                            tabviewSelectedTvV_drawable = new GradientDrawable();
                            tabviewSelectedTvV_drawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));
                            try {
                                tabviewSelectedTvV_drawable.setColor(Color.parseColor(customTabMenuLineColorValue));
                            } catch (Exception e) {
                                tabviewSelectedTvV_drawable.setColor(Color.parseColor("#000000"));
                            }
                            mQuoteBar.setGradientDrawable(tabviewSelectedTvV_drawable);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {

                // Runs whatever the tab menu style, so a configured line colour always reaches the
                // bar. With "underline" and only a line colour, isUseCustomTabMenuColor becomes
                // true while customTabMenuColorValue stays "#000000", so selected text turns
                // black.
                if (mGmuStyleObj.has("tabViewSelectedLineColor")) {
                    isUseCustomTabMenuColor = true;

                    customTabMenuLineColorValue = mGmuStyleObj.getString("tabViewSelectedLineColor");

                    tabviewSelectedTvV_drawable = new GradientDrawable();
                    tabviewSelectedTvV_drawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));
                    try {
                        tabviewSelectedTvV_drawable.setColor(Color.parseColor(customTabMenuLineColorValue));
                    } catch (Exception e) {
                        tabviewSelectedTvV_drawable.setColor(Color.parseColor("#000000"));
                    }
                    mQuoteBar.setGradientDrawable(tabviewSelectedTvV_drawable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs again each time the stock code or the code type is set. The old buttons are removed
     * first, so the bar holds only the current stock's tabs.
     */
    private void stockQuoteChartInit() {
        mQuoteBar.removeAllViews();
        // The config array is looked up on every rebuild; if lookup fails the array from an
        // earlier call, if any, is kept.
        if (mGmuConfig != null) {
            JSONObject json = mGmuConfig.getConfig();
            if (json != null) {
                try {
                    if (json.has("quoteChart")) {
                        mGmuQuoteChartArray = json.getJSONArray("quoteChart");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no quoteChart config the bar gets the four default tabs: trend, day, week and
        // month.
        if (mGmuQuoteChartArray == null) {
            showStockQuoteChartValue("");
        } else {
            boolean isExist = false;
            int len = mGmuQuoteChartArray.length();

            try {
                // First pass wants an exact market match, so a specific entry such as "XSHG.ESA"
                // wins over a broader prefix entry like "XSHG" even if the broader one comes first
                // in the array.
                for (int i = 0; i < len; i++) {
                    JSONObject json = (JSONObject) mGmuQuoteChartArray.get(i);
                    JSONArray quoteChartMarket = json.getJSONArray("markets");
                    if (checkQuoteMarketExist(quoteChartMarket, true)) {
                        isExist = true;
                        filter(json);
                        break;
                    }
                }
                // Second pass accepts the first entry whose market is a prefix of the code type,
                // used only when no entry matched exactly.
                if (!isExist) {
                    for (int i = 0; i < len; i++) {
                        JSONObject json = (JSONObject) mGmuQuoteChartArray.get(i);
                        JSONArray quoteChartMarket = json.getJSONArray("markets");
                        if (checkQuoteMarketExist(quoteChartMarket, false)) {
                            isExist = true;
                            filter(json);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when no entry matches or the array is malformed (a non-object item, a
            // missing "markets"); the default four tabs are shown instead.
            if (!isExist) {
                showStockQuoteChartValue("");
            }
        }
    }

    /**
     * Adds one button per key in the entry's "chart" array, in array order, then the minutes tab
     * if the entry has both extraTitle and extraChart.
     */
    private void filter(JSONObject filter_json) throws JSONException {
        JSONArray quoteChartChart = filter_json.getJSONArray("chart");

        if (quoteChartChart != null) {
            int length = quoteChartChart.length();

            for (int k = 0; k < length; k++) {
                // Each chart element must be a string; any other type throws, and
                // stockQuoteChartInit catches it after earlier buttons were already added.
                String charts = (String) quoteChartChart.get(k);
                showStockQuoteChartValue(charts);
            }
        }

        // Both keys are required; either one alone adds no minutes tab.
        if (filter_json.has("extraTitle") && filter_json.has("extraChart")) {
            handleMinutesKLine(filter_json.getString("extraTitle"), filter_json.getJSONArray("extraChart"));
        }
    }

    /**
     * Adds the button or buttons for one chart key with the current selected and normal colours;
     * an empty key adds the four defaults and an unknown key adds none.
     */
    private void showStockQuoteChartValue(String key) {
        int tabviewTvSelectBgC = getContext().getResources().getColor(R.color.hljsq_white_c);
        int tabviewTvBgC = getContext().getResources().getColor(R.color.hljsq_app_navi_bar_font_color);

        if (mGmuStyleObj != null) {
        }

        // With the underline style and a configured colour, that colour becomes the selected text
        // colour. Otherwise a pill background with 14dp rounded corners is set in
        // customTabMenuLineColorValue. An unparseable colour falls back to black, or to the white
        // resource for the text colour.
        if (isUseCustomTabMenuStyle && isUseCustomTabMenuColor) {
            try {
                tabviewTvSelectBgC = Color.parseColor(customTabMenuColorValue);
            } catch (Exception e) {
                tabviewTvSelectBgC = getContext().getResources().getColor(R.color.hljsq_white_c);
            }
        } else {
            GradientDrawable tabviewSelectedTvV_drawable = new GradientDrawable();
            tabviewSelectedTvV_drawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));
            try {
                tabviewSelectedTvV_drawable.setColor(Color.parseColor(customTabMenuLineColorValue));
            } catch (Exception e) {
                tabviewSelectedTvV_drawable.setColor(Color.parseColor("#000000"));
            }
            mQuoteBar.setGradientDrawable(tabviewSelectedTvV_drawable);
        }

        // Key matching ignores case, so "trendline", "TRENDLINE" and "TrendLine" all add the trend
        // tab.
        if (TextUtils.isEmpty(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_trend, R.id.hlsdg_qii_bar_trend_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_day, R.id.hlsdg_qii_bar_kline_period_day_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_week, R.id.hlsdg_qii_bar_kline_period_week_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_month, R.id.hlsdg_qii_bar_kline_period_month_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

        } else if ("TrendLine".equalsIgnoreCase(key)) {  // 分时
            mQuoteBar.addButton(R.string.hljsq_qii_trend, R.id.hlsdg_qii_bar_trend_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("TRENDLINE5DAY".equalsIgnoreCase(key)) { // 5日
            mQuoteBar.addButton(R.string.hljsq_qii_5daytrend, R.id.hlsdg_qii_bar_5daytrend_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("KLineDay".equalsIgnoreCase(key)) { // 日K
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_day, R.id.hlsdg_qii_bar_kline_period_day_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("KLineWeek".equalsIgnoreCase(key)) { // 周K
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_week, R.id.hlsdg_qii_bar_kline_period_week_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("KLineMonth".equalsIgnoreCase(key)) { // 月K
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_month, R.id.hlsdg_qii_bar_kline_period_month_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("NetValue".equalsIgnoreCase(key)) {	// 净值
            mQuoteBar.addButton(R.string.hljsq_qii_fund_net_worth, R.id.hlsdg_qii_bar_fund_net_worth_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        }

        // getGmuStyleColorValue signals a missing or unusable colour with Integer.MIN_VALUE, so
        // the bar keeps its own background in that case.
        int tabBackgroundColor = GmuConfig.getGmuStyleColorValue(mGmuStyleObj, "tabViewBackgroundColor");
        if (tabBackgroundColor != Integer.MIN_VALUE) {
            mQuoteBar.setTabBackgroundColor(tabBackgroundColor);
        }

    }


    /**
     * Adds the minutes tab with a title taken from config and stores its chart keys for the popup.
     */
    public void handleMinutesKLine(String title, JSONArray jsonArray) {
        // Read later by activeKLineMinutes; the popup list is built from this array at the first
        // tap.
        mKLineMinutes = jsonArray;
        int tabviewTvSelectBgC = getContext().getResources().getColor(R.color.hljsq_white_c);
        int tabviewTvBgC = getContext().getResources().getColor(R.color.hljsq_app_navi_bar_font_color);


        if (mGmuStyleObj != null) {

        }

        if (isUseCustomTabMenuStyle && isUseCustomTabMenuColor) {
            try {
                tabviewTvSelectBgC = Color.parseColor(customTabMenuColorValue);
            } catch (Exception e) {
                // Here an unparseable text colour falls back to black, while
                // showStockQuoteChartValue falls back to the white resource.
                tabviewTvSelectBgC = Color.parseColor("#000000");
            }
        } else {
            GradientDrawable tabviewSelectedTvV_drawable = new GradientDrawable();
            tabviewSelectedTvV_drawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));
            try {
                tabviewSelectedTvV_drawable.setColor(Color.parseColor(customTabMenuLineColorValue));
            } catch (Exception e) {
                tabviewSelectedTvV_drawable.setColor(Color.parseColor("#000000"));
            }
            mQuoteBar.setGradientDrawable(tabviewSelectedTvV_drawable);
        }

        // Uses the config title as text, unlike the other tabs, which take string resources.
        mQuoteBar.addButton(title, R.id.hlsdg_qii_bar_kline_period_minutes_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        // Marks this button as the one with drop-down behaviour in the bar.
        mQuoteBar.setHasPopDownEffectIndex(R.id.hlsdg_qii_bar_kline_period_minutes_button);

    }


    /**
     * Tells whether the stock's code type belongs to one of the given markets. Markets are
     * upper-cased; exact mode compares ignoring case, and prefix mode uses a case-sensitive
     * startsWith.
     */
    private boolean checkQuoteMarketExist(JSONArray markets, boolean isAccurate) throws JSONException {
        if (markets != null) {
            int len = markets.length();
            String codeType = mStock.getCodeType();
            // Two-letter exchange codes are mapped first, so "SS" compares as "XSHG" and "SZ" as
            // "XSHE".
            if (codeType.equals("SS")) {
                codeType = "XSHG";
            } else if (codeType.equals("SZ")) {
                codeType = "XSHE";
            }
            for (int i = 0; i < len; i++) {
                String market = (String) markets.get(i);
                market = market.toUpperCase();
                if (isAccurate) {
                    // A type with three or more dot parts is cut to its first two; for example
                    // "XSHG.ESA.M" becomes "XSHG.ESA" and can then equal a market "XSHG.ESA".
                    String[] values = codeType.split("\\.");
                    if (values != null && values.length >= 3) {
                        codeType = values[0] + "." + values[1];
                    }
                    if (!TextUtils.isEmpty(market)) {
                        if (codeType.equalsIgnoreCase(market)) {
                            return true;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(market)) {
                        // Prefix mode uses the full code type, so "XSHG.ESA.M" matches a market
                        // "XSHG".
                        if (codeType.startsWith(market)) {
                            return true;
                        }
                    }
                }

            }
        }

        return false;
    }

    /**
     * Builds the minutes popup once: a bordered list view, its choices, and the dismiss and
     * item-click handlers.
     */
    private void activeKLineMinutes() {
        if (mKLineMinutesPopupWindow == null) {

            // 视图
            mKLineMinutesListView = new ListView(getContext());
            mKLineMinutesListView.setLayoutParams(new ViewGroup.LayoutParams(GmuUtils.dip2px(getContext(), 58), ViewGroup.LayoutParams.WRAP_CONTENT));
            mKLineMinutesListView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
            mKLineMinutesListView.setDividerHeight(1);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(2, Color.parseColor("#cccccc"));
            drawable.setCornerRadius(6);
            drawable.setColor(Color.parseColor("#ffffff"));
            mKLineMinutesListView.setBackgroundDrawable(drawable);


            // 数据源
            ArrayList<String> list = new ArrayList<String>();
            // Choices come from a substring search of the whole JSON text, so they always appear
            // in the order 1, 5, 15, 30, 60 and only upper-case or all-lower-case keys are found.
            if (mKLineMinutes.length() != 0) {
                String values = mKLineMinutes.toString();
                if (values.contains("KLINE1MIN") || values.contains("kline1min")) {
                    list.add("1分");
                }
                if (values.contains("KLINE5MIN") || values.contains("kline5min")) {
                    list.add("5分");
                }
                if (values.contains("KLINE15MIN") || values.contains("kline15min")) {
                    list.add("15分");
                }
                if (values.contains("KLINE30MIN") || values.contains("kline30min")) {
                    list.add("30分");
                }
                if (values.contains("KLINE60MIN") || values.contains("kline60min")) {
                    list.add("60分");
                }
            }
            final KLineMinutesAdapter kLineMinutesAdapter = new KLineMinutesAdapter(getContext(), list);
            mKLineMinutesListView.setAdapter(kLineMinutesAdapter);

            // 弹框
            mKLineMinutesPopupWindow = new PopupWindow(mKLineMinutesListView, GmuUtils.dip2px(getContext(), 48), ViewGroup.LayoutParams.WRAP_CONTENT);
            mKLineMinutesPopupWindow.setFocusable(true);
            mKLineMinutesPopupWindow.setOutsideTouchable(true);
            // A non-null background lets outside touches dismiss a focusable PopupWindow on older
            // Android releases.
            mKLineMinutesPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mKLineMinutesPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    TextView minutesButton = mQuoteBar.getButtonTextView(R.id.hlsdg_qii_bar_kline_period_minutes_button);
                    String title = getContext().getResources().getString(R.string.hljsq_qii_kline_period_minutes);
                    // Resets the arrow only while the button still shows the generic minutes title
                    // string; any other text leaves the icon as it is.
                    if (minutesButton.getText().toString().equals(title)) {
                        changeIcon(minutesButton, 2);
                    }
                }
            });

            // Maps the chosen label back to its chart key; the labels must match those added to
            // the list above.
            mKLineMinutesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Dismisses before sending, then sets the pop-down click flag so the bar can
                    // tell a popup choice from a plain tab tap.
                    mKLineMinutesPopupWindow.dismiss();
                    mQuoteBar.setIsPopDownItemClick(true);
                    String value = (String) kLineMinutesAdapter.getItem(i);
                    if (value.equals("1分")) {
                        sendClickEvent("KLINE1MIN");
                    } else if (value.equals("5分")) {
                        sendClickEvent("KLINE5MIN");
                    } else if (value.equals("15分")) {
                        sendClickEvent("KLINE15MIN");
                    } else if (value.equals("30分")) {
                        sendClickEvent("KLINE30MIN");
                    } else if (value.equals("60分")) {
                        sendClickEvent("KLINE60MIN");
                    }
                }
            });
        }
    }

    /**
     * Adapter for the minutes choices; item ids are simply their positions.
     */
    private class KLineMinutesAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> datalist;

        public KLineMinutesAdapter(Context context, ArrayList<String> list) {
            this.datalist = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * 手指按下时的绘制图片
         */
        StateListDrawable createSelector() {
            // States are matched in the order added, so pressed and enabled must come before
            // enabled alone; the empty state set catches a disabled row.
            int pressed = Color.parseColor("#f2f2f2");
            int normal = Color.parseColor("#00ffffff");
            StateListDrawable drawable = new StateListDrawable();
            ColorDrawable dp = new ColorDrawable(pressed);
            ColorDrawable dn = new ColorDrawable(normal);
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, dp);
            drawable.addState(new int[]{android.R.attr.state_enabled}, dn);
            drawable.addState(new int[]{}, dn);
            return drawable;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row and inflates a new one only when none is given.
            if (view == null) {
                view = View.inflate(mContext, R.layout.hljsq_quote_stock_kline_totalminutes_item, null);
            }
            TextView textView = view.findViewById(R.id.text);
            textView.setText(datalist.get(i));
            // A new selector is made for every row, since one StateListDrawable should not be
            // shared by several views.
            view.setBackgroundDrawable(createSelector());
            return view;
        }
    }

    /**
     * Sends the chart key to the script side as the "chartType" entry of an "hsclick" event.
     */
    private void sendClickEvent(String chartType) {
        Log.d(TAG, "sendClickEvent key=" + chartType);
        Map<String, Object> params = new HashMap<>();
        params.put("chartType", chartType);
        fireEvent("hsclick", params);
    }
}
