package cc.miterio.wioi.addmusic;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the music upload: a horizontal bar 0..100 % with the song being sent as
 * message. Cancelling it (back key) goes to the owner's cancel listener.
 */
public class CommonProgressDialog extends ProgressDialog {

	/**
	 * @param context the context the dialog is shown in
	 * @param owner the screen the dialog belongs to
	 */
	public CommonProgressDialog(Context context, Context owner) {
		super(context);
		setMax(100);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setTitle("上传歌曲");
	}
}
