package cc.miterio.wioi.host;

import android.app.ActivityManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.List;

/**
 * The host's part of ActivityManager.getRunningTasks: Android always lists the app's own task while one of its
 * screens is in front, where Robolectric lists none unless a test sets them (ShadowActivityManager.setTasks, still
 * honoured). The task is named by the app's package and its launcher activity. Registered for the tests and the start
 * in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class RunningTasks extends ShadowActivityManager {

	@Implementation
	@Override
	protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
		List<ActivityManager.RunningTaskInfo> set = super.getRunningTasks(maxNum);
		if (!set.isEmpty()) {
			return set;
		}
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
		task.topActivity = task.baseActivity;
		return Collections.singletonList(task);
	}
}
