package cc.miterio.wioi.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of the add-a-remote-control flow so that the flow can be closed in one go.
 */
public class ControlAddActivityManager {

	private static ControlAddActivityManager instance;
	private final List<Activity> mActivitys = new ArrayList<Activity>();

	private ControlAddActivityManager() {
	}

	public static synchronized ControlAddActivityManager getInstance() {
		if (instance == null) {
			instance = new ControlAddActivityManager();
		}
		return instance;
	}

	public synchronized void addMactivity(Activity activity) {
		if (!mActivitys.contains(activity)) {
			mActivitys.add(activity);
		}
	}

	/**
	 * Finishes all screens of the flow and forgets them.
	 */
	public synchronized void mActivitysFinish() {
		for (Activity a : mActivitys) {
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		mActivitys.clear();
	}
}
