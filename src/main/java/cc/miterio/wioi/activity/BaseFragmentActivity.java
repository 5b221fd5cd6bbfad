package cc.miterio.wioi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cc.miterio.wioi.application.MicroSmartApplication;

/**
 * Base of the app's screens: sets the layout named by {@link #getContentViewID()} and then calls
 * {@link #initView(Bundle)}, where subclasses look up their views. Subclasses that use xUtils
 * annotations call ViewUtils.inject themselves; this class does not.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * @return the layout resource of this screen
	 */
	protected abstract int getContentViewID();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewID());
		initView(savedInstanceState);
	}

	/** Set when this screen stopped because the app went to the background. */
	private boolean wentToBackground;

	@Override
	protected void onStop() {
		super.onStop();
		wentToBackground = !MicroSmartApplication.getInstance().isRunningForeground(this);
	}

	/** The app is back in front: the gesture lock (MicroSmartApplication.verify). */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (wentToBackground) {
			wentToBackground = false;
			MicroSmartApplication.getInstance().verify();
		}
	}

	/**
	 * Called from onCreate once the content view is set.
	 */
	protected void initView(Bundle savedInstanceState) {
	}

	/**
	 * Short form of findViewById.
	 */
	public View getView(int id) {
		return findViewById(id);
	}

	/**
	 * Does nothing; screens that register themselves as click listener override it.
	 */
	@Override
	public void onClick(View v) {
	}
}
