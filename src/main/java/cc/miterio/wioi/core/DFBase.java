package cc.miterio.wioi.core;

import cc.miterio.wioi.util.CmdUtil;

/**
 * Builder of "df" queries: payload = the query type (6 upstream Wi-Fi state, 5 Wi-Fi list). The
 * device answers with a df frame whose byte 24 repeats the type (see NetworkStatusActivity and
 * DealCmdUtil for the reply fields).
 */
public class DFBase {
	public static byte[] getWIFIList(String uid, int sessionId, int type) {
		return CmdUtil.buildFrame("df", uid, sessionId, new byte[] { (byte) type });
	}
}
