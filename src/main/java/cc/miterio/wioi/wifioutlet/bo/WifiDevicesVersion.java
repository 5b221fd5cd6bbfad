/*
 * Records which version of one device table was last synced, for one account (username) and device
 * (uid); tableNo, tableVersion and uid match bo.Table, which lacks only username.
 */
package cc.miterio.wioi.wifioutlet.bo;

import java.io.Serializable;

/**
 * Version of one device table as last synced: one row of table wifiDevicesVersion.
 */
public class WifiDevicesVersion implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All four fields read 0 or null until set.
	 */
	private int tableNo;
	private int tableVersion;
	private String username;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
