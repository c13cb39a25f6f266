/*
 * Each added TextView keeps its selected and normal text colours as an int pair in its tag, and
 * every state-changing setter calls refresh, which restyles all children together. While the
 * pop-down item flag is set the highlighted child is mPopDownId; otherwise it is mSelectedId.
 * Clicks on ordinary tabs update mSelectedId before the outside listener hears them.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * A horizontal tab bar, one TextView per button. A click selects the clicked tab, except the
 * pop-down tab, which opens its drop-down and shows as selected only once an item of it was picked.
 * The selected tab has the selected text colour and the pill background, or with the custom tab
 * menu style an underline in the selected text colour.
 */
public class QiiButtonGroupHasBG extends LinearLayout {

	private View.OnClickListener mOnButtonClick;

	private GradientDrawable mGradientDrawable;

	private boolean mCustomTabMenuStyle;

	/**
	 * NO_ID until set, so no tab is treated as the pop-down one.
	 */
	private int mPopDownId = View.NO_ID;

	private boolean mPopDownItemClick;

	/**
	 * NO_ID, so no tab is highlighted until the first click.
	 */
	private int mSelectedId = View.NO_ID;

	private final View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click on the pop-down tab leaves the selection as it is; that tab's highlight
			// comes only through setIsPopDownItemClick.
			if (v.getId() != mPopDownId) {
				mSelectedId = v.getId();
				refresh();
			}
			// The outside listener hears every click, pop-down tab included, after any refresh.
			if (mOnButtonClick != null) {
				mOnButtonClick.onClick(v);
			}
		}
	};

	public QiiButtonGroupHasBG(Context context) {
		super(context);
	}

	public void addButton(int textRes, int id, int textStyleRes, int selectedTextColor, int textColor) {
		addButton(getContext().getString(textRes), id, textStyleRes, selectedTextColor, textColor);
	}

	public void addButton(String title, int id, int textStyleRes, int selectedTextColor, int textColor) {
		TextView button = new TextView(getContext());
		button.setId(id);
		button.setText(title);
		button.setTextAppearance(getContext(), textStyleRes);
		button.setGravity(Gravity.CENTER);
		// The tag holds {selected, normal}; refresh reads index 0 when the tab is highlighted and
		// index 1 otherwise.
		button.setTag(new int[]{selectedTextColor, textColor});
		button.setOnClickListener(mClick);
		// Zero width with weight 1 splits the bar's width equally among the buttons.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		refresh();
	}

	public TextView getButtonTextView(int id) {
		return findViewById(id);
	}

	public void setOnButtonClick(View.OnClickListener listener) {
		mOnButtonClick = listener;
	}

	public void setGradientDrawable(GradientDrawable drawable) {
		mGradientDrawable = drawable;
		refresh();
	}

	public void setCustomTabMenuStyleEffective(boolean effective) {
		mCustomTabMenuStyle = effective;
		refresh();
	}

	public void setTabBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setHasPopDownEffectIndex(int id) {
		// Does not refresh, so the change shows at the next refresh.
		mPopDownId = id;
	}

	public void setIsPopDownItemClick(boolean click) {
		mPopDownItemClick = click;
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView button = (TextView) getChildAt(i);
			int[] colors = (int[]) button.getTag();
			// Example: pop-down id 3 and selected id 1; with the flag set, tab 3 is highlighted
			// and tab 1 is not, though mSelectedId stays 1.
			boolean selected = button.getId() == (mPopDownItemClick ? mPopDownId : mSelectedId);
			button.setTextColor(selected ? colors[0] : colors[1]);
			// Unselected tabs get no background; a selected tab gets the underline in the custom
			// style, otherwise the shared gradient drawable, which is null until set.
			button.setBackground(!selected ? null : mCustomTabMenuStyle ? underline(colors[0]) : mGradientDrawable);
		}
	}

	private Drawable underline(int color) {
		LayerDrawable underline = new LayerDrawable(new Drawable[]{new ColorDrawable(color)});
		underline.setLayerGravity(0, Gravity.BOTTOM);
		// The underline is 2 dp tall, converted to pixels for this context.
		underline.setLayerHeight(0, GmuUtils.dip2px(getContext(), 2));
		return underline;
	}
}
