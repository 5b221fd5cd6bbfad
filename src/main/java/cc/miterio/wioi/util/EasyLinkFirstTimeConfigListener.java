/*
 * Callback reporting the outcome of an EasyLink first-time configuration as success, error or
 * timeout, together with an exception.
 */
package cc.miterio.wioi.util;

public interface EasyLinkFirstTimeConfigListener {
	public enum FtcEasyLinkEvent {
		/** easyLink操作成功了 */
		FTC_EASYLINK_SUCCESS,
		/** easyLink操作错误了 */
		FTC_EASYLINK_ERROR,
		/** easyLink操作超时了 */
		FTC_EASYLINK_TIMEOUT
	};
	void onEasyLinkFirstTimeConfigEvent(FtcEasyLinkEvent event, Exception ex);

}
