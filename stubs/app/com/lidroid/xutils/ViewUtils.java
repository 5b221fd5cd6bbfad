/*
 * Stand-in for xUtils' ViewUtils (com.lidroid.xutils), written from this app's calls:
 * inject(Activity) fills the @ViewInject fields and binds the @OnClick / @OnItemClick methods of
 * the activity by reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds annotated fields and methods to the views of an activity's content. Annotations are read
 * on the activity's class and its superclasses below the framework's. An id whose view is absent
 * is skipped with a warning. Call it after setContentView.
 */
public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/**
	 * Fills @ViewInject fields with findViewById(id); makes each @OnClick method the click listener
	 * of its views and each @OnItemClick method the item click listener of its AdapterViews.
	 */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			injectFields(activity, c);
			injectMethods(activity, c);
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("androidx.");
	}

	private static void injectFields(Activity activity, Class<?> c) {
		for (Field f : c.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) {
				continue;
			}
			View v = activity.findViewById(vi.value());
			if (v == null) {
				Log.w(TAG, "no view 0x" + Integer.toHexString(vi.value()) + " for field " + f.getName());
				continue;
			}
			try {
				f.setAccessible(true);
				f.set(activity, v);
			} catch (Exception e) {
				// e.g. the field's type does not fit the view
				Log.e(TAG, "cannot set field " + f.getName() + ": " + e);
			}
		}
	}

	private static void injectMethods(final Activity activity, Class<?> c) {
		for (final Method m : c.getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc != null) {
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = activity.findViewById(id);
					if (v == null) {
						Log.w(TAG, "no view 0x" + Integer.toHexString(id) + " for @OnClick " + m.getName());
						continue;
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							call(activity, m, view);
						}
					});
				}
			}
			OnItemClick oic = m.getAnnotation(OnItemClick.class);
			if (oic != null) {
				m.setAccessible(true);
				for (int id : oic.value()) {
					View v = activity.findViewById(id);
					if (!(v instanceof AdapterView)) {
						Log.w(TAG, "no AdapterView 0x" + Integer.toHexString(id) + " for @OnItemClick " + m.getName());
						continue;
					}
					((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							call(activity, m, parent, view, position, rowId);
						}
					});
				}
			}
		}
	}

	/** Calls the method with as many of the arguments as it takes. */
	private static void call(Object target, Method m, Object... args) {
		int n = m.getParameterTypes().length;
		Object[] use = new Object[n];
		System.arraycopy(args, 0, use, 0, Math.min(n, args.length));
		try {
			m.invoke(target, use);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
