/*
 * Integer result codes: SUCCESS 0 and FAIL 1, plus 256, 257 and 259 for other outcomes.
 */
package cc.miterio.wioi.constants;

public class Result {
	private static final String TAG = "Result";
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	/**
	 * mina服务的执行结果
	 */
	public static final int TIMEOUT = 256;
	public static final int REFRESH = 257;
	public static final int DEVICE_OFFLINE = 259;
}
