/*
 * Serializable bean for one home-list entry, so an entry can be written with Java serialization;
 * it holds plain fields behind get/set pairs with no checks, defaults or derived values.
 */
package cc.miterio.wioi.bo;

import java.io.Serializable;

/**
 * One entry of the home list: a socket, Yunduo, IR transponder, camera or remote, with its use count
 * (OperationDao.getDeviceItems).
 */
public class DeviceItem implements Serializable {
	/**
	 * Java serialization compares this id when reading, so it must change if the fields change in
	 * an incompatible way.
	 */
	private static final long serialVersionUID = 1L;
	private String device_id;
	/**
	 * Type codes are strings, so "002" and "2" are different values and must be compared with
	 * equals, not as numbers.
	 */
	private String device_type;	// "1" socket, "2" IR, "3" Yunduo, "002" camera, "01".."04" remotes
	private int device_icon;
	private int device_status;
	private int operation_count;
	private String device_name;
	private String device_user;
	private String device_pwd;
	private String username;
	private String cluSters;
	private String playload;
	private int linkType;
	private String ringName;
	private String irId;	// uid of the transponder a remote is bound to
	private int commandIdentifierField;
	private int currentOrder;
	private int currentType;

	/**
	 * The accessors below are plain field reads and writes: an unset String field reads as null
	 * and an unset int as 0.
	 */
	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public int getDevice_icon() {
		return device_icon;
	}

	public void setDevice_icon(int device_icon) {
		this.device_icon = device_icon;
	}

	public int getDevice_status() {
		return device_status;
	}

	public void setDevice_status(int device_status) {
		this.device_status = device_status;
	}

	public int getOperation_count() {
		return operation_count;
	}

	public void setOperation_count(int operation_count) {
		this.operation_count = operation_count;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getDevice_user() {
		return device_user;
	}

	public void setDevice_user(String device_user) {
		this.device_user = device_user;
	}

	public String getDevice_pwd() {
		return device_pwd;
	}

	public void setDevice_pwd(String device_pwd) {
		this.device_pwd = device_pwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCluSters() {
		return cluSters;
	}

	public void setCluSters(String cluSters) {
		this.cluSters = cluSters;
	}

	public String getPlayload() {
		return playload;
	}

	public void setPlayload(String playload) {
		this.playload = playload;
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

	public String getIrId() {
		return irId;
	}

	public void setIrId(String irId) {
		this.irId = irId;
	}

	public int getCommandIdentifierField() {
		return commandIdentifierField;
	}

	public void setCommandIdentifierField(int commandIdentifierField) {
		this.commandIdentifierField = commandIdentifierField;
	}

	public int getCurrentOrder() {
		return currentOrder;
	}

	public void setCurrentOrder(int currentOrder) {
		this.currentOrder = currentOrder;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
}
