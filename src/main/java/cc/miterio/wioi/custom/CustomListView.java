/*
 * A ListView that adds no behaviour; each of its three constructors passes straight to ListView,
 * so it can be built in code or inflated from XML.
 */
package cc.miterio.wioi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView of the login screen's remembered-accounts popup.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
