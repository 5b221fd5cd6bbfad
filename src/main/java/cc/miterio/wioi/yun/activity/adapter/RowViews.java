package cc.miterio.wioi.yun.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the plain list rows of the Yunduo adapters in code: a title (and optional second line)
 * on the left and a mark on the right that shows when the row is selected.
 */
class RowViews {

	static final int TEXT_COLOR = Color.rgb(51, 51, 51);
	static final int SUB_COLOR = Color.rgb(136, 136, 136);
	static final int MARK_COLOR = Color.rgb(0, 168, 125);
	static final int SELECTED_BG = 0x1A00A87D;

	/** Holder of one row; the row view carries it as tag. */
	static class Holder {
		LinearLayout row;
		ImageView icon;
		TextView title;
		TextView sub;
		TextView mark;
		ImageView switcher;
	}

	static int dp(Context context, float v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @param withSub whether a second, smaller line is shown under the title
	 * @param withIcon whether an icon is shown before the title
	 * @param withSwitch whether an on/off image is shown at the right end
	 */
	static Holder create(Context context, boolean withSub, boolean withIcon, boolean withSwitch) {
		Holder h = new Holder();
		h.row = new LinearLayout(context);
		h.row.setOrientation(LinearLayout.HORIZONTAL);
		h.row.setGravity(Gravity.CENTER_VERTICAL);
		h.row.setMinimumHeight(dp(context, 48));
		h.row.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
		if (withIcon) {
			h.icon = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36));
			lp.rightMargin = dp(context, 10);
			h.row.addView(h.icon, lp);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		h.title = new TextView(context);
		h.title.setTextColor(TEXT_COLOR);
		h.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		h.title.setSingleLine(true);
		h.title.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(h.title);
		if (withSub) {
			h.sub = new TextView(context);
			h.sub.setTextColor(SUB_COLOR);
			h.sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			h.sub.setSingleLine(true);
			texts.addView(h.sub);
		}
		h.row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		h.mark = new TextView(context);
		h.mark.setTextColor(MARK_COLOR);
		h.mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		h.mark.setText("\u2713");
		h.mark.setVisibility(android.view.View.INVISIBLE);
		h.row.addView(h.mark);
		if (withSwitch) {
			h.switcher = new ImageView(context);
			h.switcher.setPadding(dp(context, 8), dp(context, 4), 0, dp(context, 4));
			h.row.addView(h.switcher, new LinearLayout.LayoutParams(dp(context, 64), dp(context, 40)));
		}
		h.row.setTag(h);
		return h;
	}

	/**
	 * Shows or hides the selection mark and highlight of a row.
	 */
	static void setSelected(Holder h, boolean selected) {
		h.mark.setVisibility(selected ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
		h.row.setBackgroundColor(selected ? SELECTED_BG : Color.TRANSPARENT);
		h.title.setTextColor(selected ? MARK_COLOR : TEXT_COLOR);
	}
}
