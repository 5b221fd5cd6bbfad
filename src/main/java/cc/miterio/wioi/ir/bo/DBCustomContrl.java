package cc.miterio.wioi.ir.bo;

import java.io.Serializable;

/**
 * One key of a custom remote control, a row of table ir_defined. An id of -1 marks a key not
 * stored yet. Goes through intent extras ("irdefined"), hence Serializable.
 */
public class DBCustomContrl implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id = -1;
	/** id of the remote control (ir_device.id) as text. */
	private String ir_device_id;
	private String name;
	/** Learnt IR code (hex text). */
	private String remote;
	private String username;

	public DBCustomContrl() {
	}

	public DBCustomContrl(String ir_device_id, String name, String username) {
		this.ir_device_id = ir_device_id;
		this.name = name;
		this.username = username;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIr_device_id() {
		return ir_device_id;
	}

	public void setIr_device_id(String ir_device_id) {
		this.ir_device_id = ir_device_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemote() {
		return remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
