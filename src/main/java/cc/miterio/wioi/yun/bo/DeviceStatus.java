package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * Last known light and music state of a Yunduo: one row of table device_status.
 */
public class DeviceStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	private int rgbNo;
	private String cluSters;	// "0003" colour, "0800" white
	private int frameControlField;
	private int commandIdentifierField;
	private String playload;	// six signed bytes as "a,b,c,d,e,f"
	private int second;
	private int volume;
	private int currentType;	// 2 radio, 3 story, 4 song, 5 sleep
	private int currentOrder;	// 1 playing / on
	private int cycleMode;
	private int linkType;
	private String ringName;
	private String lastMusicName;
	private String uid;
	private String username;

	public int getRgbNo() {
		return rgbNo;
	}

	public void setRgbNo(int rgbNo) {
		this.rgbNo = rgbNo;
	}

	public String getCluSters() {
		return cluSters;
	}

	public void setCluSters(String cluSters) {
		this.cluSters = cluSters;
	}

	public int getFrameControlField() {
		return frameControlField;
	}

	public void setFrameControlField(int frameControlField) {
		this.frameControlField = frameControlField;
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

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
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

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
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
}
