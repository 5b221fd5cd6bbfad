package cc.miterio.wioi.wifioutlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.wifioutlet.bo.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the remembered accounts on the login screen (layout login_useradapter_item).
 * <p>
 * Contract with MainActivity: the row view's contentDescription is "loginname,encryptedPassword"
 * (split on the first ","), and the delete view's contentDescription is the loginname; the delete
 * view gets the listener passed in.
 */
public class LoginUserAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<User> users;
	private View.OnClickListener deleteListener;

	public LoginUserAdapter(Context context, List<User> users, View.OnClickListener deleteListener) {
		this.inflater = LayoutInflater.from(context);
		this.users = (users == null) ? new ArrayList<User>() : users;
		this.deleteListener = deleteListener;
	}

	/**
	 * Replaces the rows and redraws the list.
	 */
	public void setData(List<User> users) {
		this.users = (users == null) ? new ArrayList<User>() : users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.login_useradapter_item, null);
			holder = new Holder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.login_user_name_tv);
			holder.delete_iv = (ImageView) convertView.findViewById(R.id.login_user_delete_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		User user = users.get(position);
		String name = (user.getLoginname() == null) ? "" : user.getLoginname();
		String password = (user.getPassword() == null) ? "" : user.getPassword();
		holder.name_tv.setText(name);
		convertView.setContentDescription(name + "," + password);
		holder.delete_iv.setContentDescription(name);
		holder.delete_iv.setOnClickListener(deleteListener);
		return convertView;
	}

	private static class Holder {
		private TextView name_tv;
		private ImageView delete_iv;
	}
}
