package cc.miterio.wioi.update;

/**
 * The newest firmware found by the last version check (HardwareVersionCheck, IrHardwareVersionCheck,
 * YunDuoVersionCheck); its fields are the arguments of CmdUtil.getHardwareUpdateCmd.
 */
public class HardWareVersion {
	/** Seconds the device may take to download. */
	public static int timeout = 300;
	/** Version text of the new firmware. */
	public static String softwareVersion = "";
	/** Host the device downloads from. */
	public static String ip = "";
	/** Port the device downloads from. */
	public static int port = 80;
	/** Firmware kind: 1 socket, 2 IR transponder, 3 Yunduo. */
	public static int firmwareType = 1;
	/** Path of the firmware file on that host. */
	public static String path = "";
}
