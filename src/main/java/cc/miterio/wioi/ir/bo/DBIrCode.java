package cc.miterio.wioi.ir.bo;

import java.io.Serializable;

/**
 * One IR key code of a remote control, a row of table ir_code.
 */
public class DBIrCode implements Serializable {
	private static final long serialVersionUID = 1L;

	/** id of the remote control (ir_device.id) as text. */
	public String ir_remote_id;
	/** Key number. */
	public String ir_no;
	/** Code value (hex text). */
	public String ir_value;
	/** 1 when the code was learnt by the user, 0 when it came from the code server. */
	public int isDefine;
	public String username;

	public DBIrCode() {
	}

	public DBIrCode(String ir_remote_id, String ir_no, String ir_value, int isDefine, String username) {
		this.ir_remote_id = ir_remote_id;
		this.ir_no = ir_no;
		this.ir_value = ir_value;
		this.isDefine = isDefine;
		this.username = username;
	}
}
