/*
 * Holds the stored columns of a station plus sortLetters, which RingingRadioAdapter uses to group
 * rows; the setters accept any value, null names included.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * A radio station: one row of table radio_list. sortLetters is for the sorted list only.
 */
public class BroadcastModel implements Serializable {
	/**
	 * A fixed version id keeps Java serialization matching while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String broadcast;	// station name
	private String url;
	private int isOften;
	private int indexNo;
	private int isDefine;
	/**
	 * Only the first character counts, uppercased; null or empty gives the row no section letter.
	 */
	private String sortLetters;	// not stored

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsOften() {
		return isOften;
	}

	public void setIsOften(int isOften) {
		this.isOften = isOften;
	}

	public int getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}

	public int getIsDefine() {
		return isDefine;
	}

	public void setIsDefine(int isDefine) {
		this.isDefine = isDefine;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
