package cc.miterio.wioi.view.sortlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search field with a clear button of {@link cc.miterio.wioi.sortlist.ClearEditText}, under the
 * name InputContentActiviy uses.
 */
public class ClearEditText extends cc.miterio.wioi.sortlist.ClearEditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
