package cc.miterio.wioi.core;

/** One record operation of a "to" transaction: its bytes (TableOperationCmd), the record, and the length. */
public class TransactionOperationBo {
	private byte[] cmd;
	private Object tableObject;
	private int dataLen;

	public byte[] getCmd() {
		return cmd;
	}

	public void setCmd(byte[] cmd) {
		this.cmd = cmd;
	}

	public void setTableObject(Object tableObject) {
		this.tableObject = tableObject;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}
}
