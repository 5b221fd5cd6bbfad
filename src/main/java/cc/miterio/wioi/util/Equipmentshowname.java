/*
 * A LinearLayout that inflates layout_equipmentname into itself and shows a name through setname.
 * It has only a Context constructor, so it is built in code.
 */
package cc.miterio.wioi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.wioi.R;

public class Equipmentshowname extends LinearLayout {

	TextView nameshow;

	public Equipmentshowname(Context context) {
		super(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the inflated views as children of this layout, which lets
		// findViewById on this find the TextView.
		inflate.inflate(R.layout.layout_equipmentname, this, true);
		nameshow = (TextView) this.findViewById(R.id.equipmentnameshow);
	}

	public void setname(String name) {
		this.nameshow.setText(name);
	}

}
