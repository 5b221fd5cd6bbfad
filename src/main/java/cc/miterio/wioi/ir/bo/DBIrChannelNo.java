package cc.miterio.wioi.ir.bo;

import java.io.Serializable;

/**
 * One channel of a TV / set-top-box remote with the number to key in, a row of table
 * ir_channel_no.
 */
public class DBIrChannelNo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	/** id of the remote control (ir_device.id) as text. */
	public String ir_device_id;
	public String channel_id;
	/** Channel number as decimal text. */
	public String channel_no;
	public String channel_name;
	public String channel_img_src;
	public int seq_no;
	/** "1" for a favourite channel, "0" otherwise. */
	public String is_love;
	/** Shortcut position, "0" when not a shortcut. */
	public String is_shortcut;
	/** 1 when the channel is shown, 0 when hidden. */
	public int pitch_on;
	public String username;

	public DBIrChannelNo() {
	}
}
