/*
 * Holds one device found by a LAN search as plain properties with no checks in any setter; strings
 * stay null and numbers 0 until a reply is parsed into it.
 */
package cc.miterio.wioi.wifioutlet.bo;

import java.io.Serializable;

/**
 * A device found by the LAN search (qa reply), before it is stored as WifiDevices.
 */
public class Socket implements Serializable {
	/**
	 * Fixed so serialized copies stay readable after fields are added; the new fields then read as
	 * their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String password;	// local password
	private String model;
	private long time;
	private String username;
	private String type;
	private int status;
	private int lightStatus;
	private int apStatus;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLightStatus() {
		return lightStatus;
	}

	public void setLightStatus(int lightStatus) {
		this.lightStatus = lightStatus;
	}

	public int getApStatus() {
		return apStatus;
	}

	public void setApStatus(int apStatus) {
		this.apStatus = apStatus;
	}
	@Override
	public String toString() {
		// Lists every field except password, so the local password never appears in this text; an
		// unset string prints as "null" and an unset number as 0.
		return "Socket [uid=" + uid + ", model=" + model + ", type=" + type + ", status=" + status
				+ ", lightStatus=" + lightStatus + ", apStatus=" + apStatus + ", time=" + time
				+ ", username=" + username + "]";
	}
}
