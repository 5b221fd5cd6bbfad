/*
 * Holds one row of table yun_model as a plain Serializable bean with no checks of its own.
 * YunModelDao fills it from a cursor and writes every field back with update-then-insert. Until
 * set, int fields are 0 and String fields are null, and a null string is stored as SQL NULL.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * A Yunduo mode (child, sleep...) setting: one row of table yun_model.
 */
public class YunModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Together with uid and username, this is the key YunModelDao.updYunModel matches on. Saving a
	 * model whose modelNo already exists under another modelType overwrites that row's type.
	 */
	private int modelNo;
	/**
	 * YunModelDao filters on this value when it reads one kind of mode; it is not part of the row
	 * key.
	 */
	private int modelType;
	private int cycleMode;
	private int second;
	private String cluSters;
	private int commandIdentifierField;
	private String playload;
	/**
	 * Together with username, this is the device part of the row key.
	 */
	private String uid;
	private String username;

	public int getModelNo() {
		return modelNo;
	}

	public void setModelNo(int modelNo) {
		this.modelNo = modelNo;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public int getCycleMode() {
		return cycleMode;
	}

	public void setCycleMode(int cycleMode) {
		this.cycleMode = cycleMode;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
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
}
