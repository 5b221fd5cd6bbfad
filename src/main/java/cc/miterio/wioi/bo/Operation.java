/*
 * Holds the three columns as plain fields with get/set pairs; the no-argument constructor leaves
 * number at 0 and both strings null so a reader can fill them one by one, while the three-argument
 * one sets all at once.
 */
package cc.miterio.wioi.bo;

/**
 * How often a user opened a device: one row of table operation.
 */
public class Operation {
	private String device_id;
	private int number;
	private String username;

	public Operation() {
	}

	public Operation(String device_id, int number, String username) {
		this.device_id = device_id;
		this.number = number;
		this.username = username;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
