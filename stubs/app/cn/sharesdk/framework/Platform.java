/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), the third-party sign-in service,
 * written from this app's calls: authorize() and showUser() answer the listener's onComplete, on a
 * worker thread as the real service does, with the platform's one local stand-in identity.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * A sign-in platform. After a completed authorize() or showUser() the platform is valid and its
 * {@link PlatformDb} holds the signed-in identity.
 */
public abstract class Platform {

	/** Action code passed to the listener for authorize(). */
	private static final int ACTION_AUTHORIZING = 1;
	/** Action code passed to the listener for showUser(). */
	private static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db;
	private PlatformActionListener listener;
	private volatile boolean valid;

	protected Platform(Context context, String userId, String userName, String gender) {
		db = new PlatformDb(userId, userName, gender, "");
	}

	/** @return the platform's name, e.g. "QZone" */
	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** @return true once a sign-in has completed */
	public boolean isValid() {
		return valid;
	}

	/** @return the signed-in identity (its fields are empty until a sign-in completed) */
	public PlatformDb getDb() {
		return valid ? db : PlatformDb.EMPTY;
	}

	/** Signs in; the listener's onComplete follows on a worker thread. */
	public void authorize() {
		complete(ACTION_AUTHORIZING, null);
	}

	/**
	 * Signs in if needed and fetches the user's profile; the listener's onComplete follows on a
	 * worker thread with the profile map.
	 *
	 * @param account another user's account, or null for the signed-in user
	 */
	public void showUser(String account) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("id", db.getUserId());
		info.put("nickname", db.getUserName());
		info.put("gender", db.getUserGender());
		complete(ACTION_USER_INFOR, info);
	}

	private void complete(final int action, final HashMap<String, Object> info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				valid = true;
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, action, info);
				}
			}
		}, "ShareSDK-" + getName()).start();
	}
}
