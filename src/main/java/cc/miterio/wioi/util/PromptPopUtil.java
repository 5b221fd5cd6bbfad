package cc.miterio.wioi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.CameraAddActivity;
import cc.miterio.wioi.activity.ControlAddActivity;
import cc.miterio.wioi.activity.SmartConfigActivity;
import cc.miterio.wioi.adapter.HomePageAddPopAdapter;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;

/**
 * Prompt popups: a message with buttons over a dimmed screen, the first-run hint on the home
 * screen and the home screen's add-device grid. The views are built in code. One popup is kept at
 * a time; {@link #dismissPop()} closes it. A button closes the popup before it runs its listener.
 */
public class PromptPopUtil {

	private static final String TAG = "PromptPopUtil";
	private static PromptPopUtil instance;
	private PopupWindow popupWindow;

	private PromptPopUtil() {
	}

	public static synchronized PromptPopUtil getInstance() {
		if (instance == null) {
			instance = new PromptPopUtil();
		}
		return instance;
	}

	/**
	 * Message with an OK button and a cancel button that only closes the popup.
	 */
	public void showPromptPop(Activity activity, String message, String okText, View.OnClickListener ok) {
		showDialogPop(activity, null, message, okText, activity.getString(R.string.cancel), ok, null);
	}

	/**
	 * Message with an OK button and a cancel button, each running its listener.
	 */
	public void showPromptPopes(Activity activity, String message, String okText, View.OnClickListener ok,
			View.OnClickListener cancel) {
		showDialogPop(activity, null, message, okText, activity.getString(R.string.cancel), ok, cancel);
	}

	/**
	 * Title, message, OK and cancel button, each running its listener.
	 */
	public void showPromptPopupWindow(Context context, String title, String message, String okText,
			String cancelText, View.OnClickListener ok, View.OnClickListener cancel) {
		showDialogPop(context, title, message, okText, cancelText, ok, cancel);
	}

	/**
	 * Title, content and one action button (plus a cancel button that only closes the popup).
	 */
	public void showPop(Context context, String title, String content, String buttonText,
			View.OnClickListener listener) {
		showDialogPop(context, title, content, buttonText, context.getString(R.string.cancel), listener, null);
	}

	/**
	 * Closes the popup shown last, if any.
	 */
	public void dismissPop() {
		PopupWindowUtil.disPopup(popupWindow);
		popupWindow = null;
	}

	/**
	 * First-run hint under the home screen's left title button: points the user at adding a
	 * socket. A tap anywhere closes it.
	 *
	 * @param anchor the button the hint points at
	 * @param screenW screen width in pixels
	 * @param screenH screen height in pixels
	 */
	public void homePageAddPop(Context context, View anchor, int screenW, int screenH) {
		dismissPop();
		TextView hint = new TextView(context);
		hint.setText(context.getString(R.string.add_socket));
		hint.setTextColor(Color.WHITE);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int pad = dp(context, 12);
		hint.setPadding(pad, pad, pad, pad);
		hint.setBackgroundDrawable(roundRect(context, 0xCC000000));
		FrameLayout root = new FrameLayout(context);
		root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final PopupWindow pop = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		PopupWindowUtil.initPopup(pop, context);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		popupWindow = pop;
		int x = Math.min(screenW / 20, anchor.getWidth());
		try {
			pop.showAsDropDown(anchor, x, 0);
		} catch (Exception e) {
			LogUtil.w(TAG, "homePageAddPop()-" + e);
			popupWindow = null;
		}
	}

	/**
	 * The home screen's add-device grid under the anchor. Entries, in the adapter's order: 0 Wi-Fi
	 * device set-up, 1 camera, 2 remote control, 3 Yunduo.
	 */
	public void homePageAddDevicePop(final Context context, HomePageAddPopAdapter adapter, View anchor) {
		dismissPop();
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setBackgroundColor(Color.WHITE);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissPop();
				openAddDevice(context, position);
			}
		});
		PopupWindow pop = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		PopupWindowUtil.initPopup(pop, context);
		popupWindow = pop;
		try {
			pop.showAsDropDown(anchor);
		} catch (Exception e) {
			LogUtil.w(TAG, "homePageAddDevicePop()-" + e);
			popupWindow = null;
		}
	}

	/** Opens the add screen of an add-device grid entry. */
	private void openAddDevice(Context context, int position) {
		switch (position) {
		case 1:
			context.startActivity(new Intent(context, CameraAddActivity.class));
			break;
		case 2:
			// the add-remote flow fills the remote being built in the application
			MicroSmartApplication app = MicroSmartApplication.getInstance();
			DBUserRemoteControl rc = new DBUserRemoteControl();
			rc.username = app.getU_id();
			app.remoteControl = rc;
			app.isBindingIr = false;
			context.startActivity(new Intent(context, ControlAddActivity.class));
			break;
		default:
			// Wi-Fi socket / Yunduo: the same search adds both
			context.startActivity(new Intent(context, SmartConfigActivity.class));
			break;
		}
	}

	/** Builds and shows a centred card with an optional title, a message and up to two buttons. */
	private void showDialogPop(Context context, String title, String message, String okText, String cancelText,
			final View.OnClickListener ok, final View.OnClickListener cancel) {
		dismissPop();
		int pad = dp(context, 16);
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(pad, pad, pad, pad);
		card.setBackgroundDrawable(roundRect(context, Color.WHITE));
		if (title != null && title.length() > 0) {
			TextView titleTv = new TextView(context);
			titleTv.setText(title);
			titleTv.setTextColor(Color.BLACK);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleTv.setGravity(Gravity.CENTER);
			titleTv.setPadding(0, 0, 0, pad / 2);
			card.addView(titleTv);
		}
		TextView messageTv = new TextView(context);
		messageTv.setText(message);
		messageTv.setTextColor(Color.DKGRAY);
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setPadding(0, 0, 0, pad);
		card.addView(messageTv);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button okBtn = new Button(context);
		okBtn.setText(okText);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
				if (ok != null) {
					ok.onClick(v);
				}
			}
		});
		Button cancelBtn = new Button(context);
		cancelBtn.setText(cancelText);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
				if (cancel != null) {
					cancel.onClick(v);
				}
			}
		});
		buttons.addView(okBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		card.addView(buttons);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x80000000);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lp.leftMargin = pad * 2;
		lp.rightMargin = pad * 2;
		root.addView(card, lp);

		PopupWindow pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(pop, context);
		popupWindow = pop;
		View parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
		try {
			if (parent != null) {
				pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "showDialogPop()-" + e);
			popupWindow = null;
		}
	}

	private static GradientDrawable roundRect(Context context, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(dp(context, 8));
		return d;
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
