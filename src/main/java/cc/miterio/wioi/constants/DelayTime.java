/*
 * Timing values for reconnects, heartbeats, resends, timeouts and periodic checks. In each TCP/UDP
 * pair the TCP value is the larger one: resend 3000 against 2000, read tables 8000 against 5000.
 * All fields are static final int literals, so javac inlines them into callers, which must be
 * recompiled after a change.
 */
package cc.miterio.wioi.constants;

public class DelayTime {

	/** tcp,udp 重连的时间间隔 */
	public static final int RECONNECT_TIME = 10000;

	/** 心跳包的发送间隔 */
	public static final int HB_TIME = 5000;
	/** tcp重发的时间间隔 */
	public static final int RESEND_TCP_TIME = 3000;
	/** udp重发的时间间隔 */
	public static final int RESEND_UDP_TIME = 2000;
	/** tcp超时时间 */
	public static final int TIMEOUT_TCP_TIME = 5000;
	/** udp超时时间 */
	public static final int TIMEOUT_UDP_TIME = 2500;
	/** 超时时间 */
	public static final int CL_TIMEOUT_TIME = 8000;

	/** 重复查询所有定时的重传时间间隔 */
	public static final int QUERY_ALL_COUNTDOWNS_RESEND_TIME = 3000;
	public static final int TQUERY_ALL_COUNTDOWNS_RESEND_TIMEOUT = 5000;
	/** 读表的操作超时时间 */
	public static final int READ_TABLES_TIMEOUT_UDP = 5000;
	public static final int READ_TABLES_TIMEOUT_TCP = 8000;
	/** 设备刷新离线个数的计数时间周期（毫秒） */
	public static final int LSTIMEOUT_UDP_TIME = 30000;

	/** 检测丢包的周期，以及重传读开关状态的时间 */
	public static final int CHECK_PACKETS_LOSE_TIMEOUT_UDP = 4000;
	public static final int RCHECK_PACKETS_LOSE_TIMEOUT_TCP = 6000;
	/** udp超时时间 */
	public static final int DF_TIMEOUT_UDP_TIME = 15000;
}
