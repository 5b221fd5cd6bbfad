/*
 * Holds one timer's sound action, keyed by musicRadioTimeNo and tied to its timer through timeNo,
 * with the device uid and owner username. All fields are plain values with no checks, and
 * actionType travels with the object without being stored.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * The music or radio part of a Yunduo timer: one row of table music_radio_time. actionType is
 * screen state only.
 */
public class MusicRadioTiming implements Serializable {
	/**
	 * A fixed version id keeps Java serialization matching while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int musicRadioTimeNo;
	private int timeNo;	// timmingNo of the timer
	private int status;
	/**
	 * Only 1 and 2 are noted; the setter accepts any int.
	 */
	private int type;	// 1 file, 2 radio
	/**
	 * Stored separately from ringLink and never derived from it, so whoever sets the link must
	 * also set the length.
	 */
	private int linkLength;
	private String ringLink;
	private String ringName;
	private String uid;
	private String username;
	private int actionType;	// not stored

	public int getMusicRadioTimeNo() {
		return musicRadioTimeNo;
	}

	public void setMusicRadioTimeNo(int musicRadioTimeNo) {
		this.musicRadioTimeNo = musicRadioTimeNo;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLinkLength() {
		return linkLength;
	}

	public void setLinkLength(int linkLength) {
		this.linkLength = linkLength;
	}

	public String getRingLink() {
		return ringLink;
	}

	public void setRingLink(String ringLink) {
		this.ringLink = ringLink;
	}

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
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
