package cc.miterio.wioi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

/**
 * Shows a full-screen popup for choosing one entry of a list (one popup at a time). The entries
 * whose index is a key of the given map are marked as chosen. Tapping an entry puts only its index
 * into that map, sets the map as the tapped view's tag and calls the listener, which reads the
 * choice with {@code v.getTag()} and usually calls {@link #dismissPop()}. Tapping outside the box
 * closes the popup.
 */
public class PopupViewUtils {

	private static PopupViewUtils instance;
	private PopupWindow popupWindow;

	private PopupViewUtils() {
	}

	public static synchronized PopupViewUtils getInstance() {
		if (instance == null) {
			instance = new PopupViewUtils();
		}
		return instance;
	}

	public void showChoosePop(Context context, int titleRes, final Map<Integer, Integer> selected,
			String[] items, final View.OnClickListener listener) {
		dismissPop();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x88000000);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setClickable(true);
		int pad = dp(context, 12);

		TextView title = new TextView(context);
		title.setText(titleRes);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setPadding(pad, pad, pad, pad);
		box.addView(title);

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			TextView row = new TextView(context);
			boolean chosen = selected != null && selected.containsKey(i);
			row.setText((chosen ? "\u2713 " : "    ") + items[i]);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setTextColor(chosen ? 0xFF1E88E5 : Color.DKGRAY);
			row.setPadding(pad, pad, pad, pad);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selected != null) {
						selected.clear();
						selected.put(index, index);
					}
					v.setTag(selected);
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			list.addView(row);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		box.addView(scroll);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		lp.leftMargin = lp.rightMargin = dp(context, 32);
		root.addView(box, lp);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});

		popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View anchor = context instanceof Activity
				? ((Activity) context).getWindow().getDecorView() : root;
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/** Closes the popup if one is showing. */
	public void dismissPop() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
