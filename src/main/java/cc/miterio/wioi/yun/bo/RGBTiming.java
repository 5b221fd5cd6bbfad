/*
 * Holds one timer's light action, keyed by rgbTimeNo and tied to its timer through timeNo. Its
 * cluSters, commandIdentifierField and playload share their names with the light fields of
 * DeviceStatus. The setters store values unchecked.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * The light part of a Yunduo timer: one row of table rgb_time. actionType is screen state only.
 */
public class RGBTiming implements Serializable {
	/**
	 * A fixed version id keeps Java serialization matching while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int rgbTimeNo;
	private int timeNo;	// timmingNo of the timer
	private int status;
	/**
	 * No format is checked here; the codes noted on the DeviceStatus field of this name are not
	 * enforced by this class.
	 */
	private String cluSters;
	private int commandIdentifierField;
	private String playload;
	private String uid;
	private String username;
	private int actionType;	// not stored

	public int getRgbTimeNo() {
		return rgbTimeNo;
	}

	public void setRgbTimeNo(int rgbTimeNo) {
		this.rgbTimeNo = rgbTimeNo;
	}

	public int getTimeNo() {
		return timeNo;
	}

	public void setTimeNo(int timeNo) {
		this.timeNo = timeNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCluSters() {
		return cluSters;
	}

	public void setCluSters(String cluSters) {
		this.cluSters = cluSters;
	}

	public int getCommandIdentifierField() {
		return commandIdentifierField;
	}

	public void setCommandIdentifierField(int commandIdentifierField) {
		this.commandIdentifierField = commandIdentifierField;
	}

	public String getPlayload() {
		return playload;
	}

	public void setPlayload(String playload) {
		this.playload = playload;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
