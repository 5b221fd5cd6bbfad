package cc.miterio.wioi.ir.adapter;

import android.content.Context;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.SelectInfo;

import java.util.List;

/**
 * Check-box list over SelectInfo: row layout item_check (radio_title, radio_rb), drawable
 * check / check_s from each item's select flag.
 */
public class CheckBoxAdapter extends RadioAdapter {

	public CheckBoxAdapter(Context context, List<SelectInfo> list) {
		super(context, list, R.layout.item_check, R.drawable.check_s, R.drawable.check);
	}
}
