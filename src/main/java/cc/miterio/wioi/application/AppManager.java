package cc.miterio.wioi.application;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open activities so that they can be finished together.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Records an activity; finished or destroyed ones are dropped on the way.
	 */
	public synchronized void addActivity(Activity activity) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity a = activityStack.get(i);
			if (a == activity || a.isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(activity);
	}

	/**
	 * Finishes every recorded activity.
	 */
	public synchronized void finishAllActivity() {
		for (Activity a : activityStack) {
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activityStack.clear();
	}
}
