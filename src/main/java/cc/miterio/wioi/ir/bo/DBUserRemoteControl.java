package cc.miterio.wioi.ir.bo;

import java.io.Serializable;

/**
 * One user remote control, a row of table ir_device. Goes through intent extras ("control"), hence
 * Serializable. type is "01" TV, "02" air-con, "03" set-top box, "04" custom; e_id holds the uid
 * of the bound IR transponder ("" or null when unbound).
 */
public class DBUserRemoteControl implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Row id (autoincrement); 0 while not saved yet. */
	public int id;
	/** Device id shown on the home list (equals id for rows made by this app). */
	public String uuid;
	public String name;
	public String type;
	/** uid of the bound IR transponder. */
	public String e_id;
	/** Brand id and name. */
	public String b_id;
	public String b_name;
	/** Code set (model) id and name. */
	public String t_id;
	public String t_name;
	/** Owner u_id. */
	public String username;
	/** "1" when keys vibrate, "0" otherwise. */
	public String isVibrator;

	public DBUserRemoteControl() {
	}
}
