/*
 * Maps a table-operation status byte to a fixed English message: 0 gives "OK", each known code
 * puts its decimal value in brackets, and any other value gets the generic text with the number
 * appended.
 */
package cc.miterio.wioi.core;

import android.content.Context;

/** Text for the result byte of a failed table operation ("tm"/"to" replies). */
public class TableError {

	public static String getTableManageError(Context context, int status) {
		switch (status) {
		case 0:
			return "OK";
		case 1:
			return "Operation failed (1)";
		case 8:
			return "Device offline (8)";
		case 0xFA:
			return "Table version differs, read the tables again (250)";
		case 0xFB:
			return "Table write refused, read the tables again (251)";
		case 0xFC:
			return "Table write failed, send again (252)";
		case 0xFD:
			return "No such record (253)";
		case 0xFE:
			return "Table full (254)";
		// For example, status 3 matches no case and returns "Table operation error (3)".
		default:
			return "Table operation error (" + status + ")";
		}
	}
}
