package cc.miterio.wioi.core;

import cc.miterio.wioi.util.CmdUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Builds the "to" transaction frame: payload = operation count (1), then per operation its length
 * (2) and its bytes (TableOperationCmd). The device applies all or none and answers byte 22.
 */
public class TransactionOperationCmd {

	public TransactionOperationCmd() {
	}

	public byte[] getTransactionOperationCmd(String uid, int sessionId, List<TransactionOperationBo> operations)
			throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = operations == null ? 0 : operations.size();
		out.write(n & 0xFF);
		for (int i = 0; i < n; i++) {
			byte[] c = operations.get(i).getCmd();
			if (c == null) {
				c = new byte[0];
			}
			out.write((c.length >> 8) & 0xFF);
			out.write(c.length & 0xFF);
			out.write(c, 0, c.length);
		}
		return CmdUtil.buildFrame("to", uid, sessionId, out.toByteArray());
	}
}
