package cc.miterio.wioi.ir.bo;

import java.io.Serializable;

/**
 * The TV service provider chosen for one TV / set-top-box remote, a row of table ir_tv_sup.
 */
public class DBTvProvider implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	/** id of the remote control (ir_device.id) as text. */
	public String ir_device_id;
	public String area_id;
	public String area_name;
	public String sup_id;
	public String sup_name;
	public String username;

	public DBTvProvider() {
	}
}
