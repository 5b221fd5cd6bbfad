/*
 * String keys for a version group (name, version, url) and a saved-login group (flag, user name,
 * password). VERSION and VERSION_VERSION hold identical text.
 */
package cc.miterio.wioi.constants;

public final class SharedPreferenceConstant {
	public static final String VERSION = "version";
	public static final String VERSION_NAME = "name";
	public static final String VERSION_VERSION = "version";
	public static final String VERSION_URL = "url";

	public static final String SaveUserNamePwd = "saveUserNamePwd";
	public static final String UserName = "username";
	public static final String Password = "password";

}
