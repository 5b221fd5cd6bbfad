/*
 * Plain Serializable holder of a device's light and player state. The setters store values as
 * given, so the encodings noted on the fields (cluster codes, the comma-separated payload, the
 * type numbers) are kept by the callers alone.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * Last known light and music state of a Yunduo: one row of table device_status.
 */
public class DeviceStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cluSters;	// "0003" colour, "0800" white
	/**
	 * Kept as a plain int beside cluSters and playload; no value is checked here.
	 */
	private int commandIdentifierField;
	private String playload;	// six signed bytes as "a,b,c,d,e,f"
	/**
	 * Stored as given; no range is enforced in this class.
	 */
	private int volume;
	private int currentType;	// 2 radio, 3 story, 4 song, 5 sleep
	private int currentOrder;	// 1 playing / on
	/**
	 * Any int is accepted; only the value 1 has a meaning noted here.
	 */
	private int cycleMode;
	private String ringName;
	private String lastMusicName;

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

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	public int getCurrentOrder() {
		return currentOrder;
	}

	public void setCurrentOrder(int currentOrder) {
		this.currentOrder = currentOrder;
	}

	public int getCycleMode() {
		return cycleMode;
	}

	public void setCycleMode(int cycleMode) {
		this.cycleMode = cycleMode;
	}

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public String getLastMusicName() {
		return lastMusicName;
	}

	public void setLastMusicName(String lastMusicName) {
		this.lastMusicName = lastMusicName;
	}
}
