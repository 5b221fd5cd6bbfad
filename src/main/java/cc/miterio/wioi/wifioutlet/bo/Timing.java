/*
 * Carries one timer as plain fields: what to switch to (value), when (year down to second, plus
 * the week mask), for which device (uid) and for which account (username). No setter checks its
 * range, so valid dates and times are up to the callers.
 */
package cc.miterio.wioi.wifioutlet.bo;

import java.io.Serializable;

/**
 * A timer: one row of table timming. actionType is screen state only (1 new, 2 existing).
 */
public class Timing implements Serializable {
	/**
	 * Fixed so a Timing passed between screens still deserializes after fields are added; missing
	 * fields read as defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int timmingNo;
	private String name;
	private String username;
	/**
	 * Left at its default 0 this reads as off, so a new Timing switches off unless setValue(1) is
	 * called.
	 */
	private int value;	// 1 on, 0 off
	/**
	 * Date and time are separate ints with no range check; each reads 0 on a new Timing until set.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private int week;	// bit mask of days, 0 = once
	private String uid;
	private int utype;
	private int stype;
	private int offFlag;
	/**
	 * Defaults to 0, which is neither 1 nor 2, until a screen sets it.
	 */
	private int actionType;	// not stored

	public int getTimmingNo() {
		return timmingNo;
	}

	public void setTimmingNo(int timmingNo) {
		this.timmingNo = timmingNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}

	public int getOffFlag() {
		return offFlag;
	}

	public void setOffFlag(int offFlag) {
		this.offFlag = offFlag;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
