/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), written from this app's calls: the
 * identity a platform signed in.
 */
package cn.sharesdk.framework;

/**
 * Identity of a signed-in user of a platform.
 */
public class PlatformDb {

	/** The identity of a platform nobody signed in to. */
	static final PlatformDb EMPTY = new PlatformDb("", "", "", "");

	private final String userId;
	private final String userName;
	private final String userGender;
	private final String userIcon;

	PlatformDb(String userId, String userName, String userGender, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userGender = userGender;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** @return "m", "f" or "" */
	public String getUserGender() {
		return userGender;
	}

	/** @return the avatar URL, "" if none */
	public String getUserIcon() {
		return userIcon;
	}
}
