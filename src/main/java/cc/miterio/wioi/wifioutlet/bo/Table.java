package cc.miterio.wioi.wifioutlet.bo;

import java.io.Serializable;

/**
 * The device table being read or written (number and version). Not the table-number constants
 * of cc.miterio.wioi.constants.Table.
 */
public class Table implements Serializable {
	private static final long serialVersionUID = 1L;
	private int tableNo;
	private int tableVersion;
	private String uid;

	public int getTableNo() {
		return tableNo;
	}

	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}

	public int getTableVersion() {
		return tableVersion;
	}

	public void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
