/*
 * Holds one yun_set row as a plain Serializable bean with no checks; YunSetDao keeps one row per
 * uid and username. The night light is saved as a group: open, nightmode and time are written
 * together by YunSetDao.updYunSetNightModel. The other switches each have their own partial
 * update.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * Yunduo settings: one row of table yun_set. daymode, nightmode and time hold comma lists as text.
 */
public class YunSet implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A plain column here, not part of the row key; YunSetDao matches rows on uid and username
	 * only.
	 */
	private int modelNo;
	/**
	 * Only updYunSetNightModel and updYunSet write this value, always together with nightmode and
	 * time.
	 */
	private int open;
	/**
	 * Stored as text in the "h,s,l,white" form that updYunSetDaymode writes.
	 */
	private String daymode;
	private String nightmode;
	/**
	 * Start and end hours in the "start,0,end,0" form.
	 */
	private String time;
	/**
	 * 1 is on and 2 is off, per YunSetDao; ap uses the same values.
	 */
	private int startaudio;
	private int dlna;
	private int ap;
	private String ssid;
	private String username;
	private String uid;

	public int getModelNo() {
		return modelNo;
	}

	public void setModelNo(int modelNo) {
		this.modelNo = modelNo;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public String getDaymode() {
		return daymode;
	}

	public void setDaymode(String daymode) {
		this.daymode = daymode;
	}

	public String getNightmode() {
		return nightmode;
	}

	public void setNightmode(String nightmode) {
		this.nightmode = nightmode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStartaudio() {
		return startaudio;
	}

	public void setStartaudio(int startaudio) {
		this.startaudio = startaudio;
	}

	public int getDlna() {
		return dlna;
	}

	public void setDlna(int dlna) {
		this.dlna = dlna;
	}

	public int getAp() {
		return ap;
	}

	public void setAp(int ap) {
		this.ap = ap;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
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
