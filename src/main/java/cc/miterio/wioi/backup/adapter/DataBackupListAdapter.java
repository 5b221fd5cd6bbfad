/*
 * Adapts a list of cloud backups to ListView rows: a row is inflated only when none is recycled,
 * its three text views are found once and kept in a tag-held holder, and every bind refills them
 * from the backup at that position, showing null fields as empty text.
 */
package cc.miterio.wioi.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.backup.bo.HomeCloudBackup;

import java.util.List;

/**
 * Rows of the cloud backup list (layout datasync_item): the date, the device that made the
 * backup and the remark. The row layout uses the same ids as the restore screen's texts:
 * reductionToDateText, deviceRemark and reductionRemark.
 */
public class DataBackupListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HomeCloudBackup> list;

	public DataBackupListAdapter(Context context, List<HomeCloudBackup> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows; getItem and getView are
		// only called for positions below this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so the three findViewById lookups
		// happen once per inflated row rather than on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.datasync_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.reductionToDateText);
			holder.device = (TextView) convertView.findViewById(R.id.deviceRemark);
			holder.remark = (TextView) convertView.findViewById(R.id.reductionRemark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeCloudBackup backup = list.get(position);
		holder.date.setText(backup.createDate == null ? "" : backup.createDate);
		String device = backup.device == null ? "" : backup.device;
		// The prefix depends on type: "0" gives the Android label, "1" the iOS label, and any
		// other value, null included, the unknown-device label, each followed by two spaces and
		// the name; e.g. type "1" with device "Pad" shows the iOS label, then "  Pad".
		if ("0".equals(backup.type)) {
			device = "安卓设备  " + device;
		} else if ("1".equals(backup.type)) {
			device = "ios设备  " + device;
		} else {
			device = "未知设备  " + device;
		}
		holder.device.setText(device);
		holder.remark.setText(backup.remark == null ? "" : backup.remark);
		return convertView;
	}

	private static class ViewHolder {
		TextView date;
		TextView device;
		TextView remark;
	}
}
