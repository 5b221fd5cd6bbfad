/*
 * Expandable list adapter over a list of groups, each group a list of arbitrary objects. Group and
 * child counts and lookups index straight into the nested lists, and setGroupData swaps the whole
 * list and refreshes. Rows are blank views sized from the screen, each with a holder stored as its
 * tag for reuse.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.util.PhoneUtil;

import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {
	private List<List<Object>> devices;
	private List<Object> deviceItem;
	// 定义显示页面的大小
	private int itemW;
	private int itemH;
	private int itemChildH;
	
	/**
	 * Sizes scale against a 640x1136 reference, e.g. a 1080x1920 screen gives group rows
	 * 1080*611/640 = 1031 wide by 1920*154/1136 = 260 high, and child rows 1920*100/1136 = 169
	 * high.
	 */
	public DeviceListAdapter(Activity context, List<List<Object>> deviceItem) {
		this.devices = deviceItem;
		int[] pixels = PhoneUtil.getScreenPixels(context);
		itemW = pixels[0] * 611 / 640;
		itemH = pixels[1] * 154 / 1136;
		itemChildH = pixels[1] * 100 / 1136;
	}
	
	public void setGroupData(List<List<Object>> deviceItem){
		this.devices = deviceItem;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return devices.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are positions, and hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		AlarmChildHolder childHolder = null;
		int groupType = getGroupType(groupPosition);
		// A new child row is a blank View with a fresh holder as its tag; a recycled one reuses
		// its tag, and no data from devices is bound to it.
		if (convertView == null) {
			childHolder = new AlarmChildHolder();
			convertView = new View(parent.getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemChildH);
			convertView.setLayoutParams(lp);
			convertView.setTag(childHolder);
		} else {
			childHolder = (AlarmChildHolder) convertView.getTag();
		}
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// The groupPosition must lie within devices, and every group must be a non-null list, or
		// the lookup throws.
		return devices.get(groupPosition).size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return devices.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return devices.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		AlarmHolder alarmHolder = null;
		// Group rows follow the same create-or-reuse pattern as child rows, at the taller group
		// height.
		if (convertView == null) {
			alarmHolder = new AlarmHolder();
			convertView = new View(parent.getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
			convertView.setLayoutParams(lp);
			convertView.setTag(alarmHolder);
		} else {
			alarmHolder = (AlarmHolder) convertView.getTag();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	private class AlarmHolder {
		// 设备大图标
		private ImageView Alarmdeviceicon;
		// 设备名称
		private TextView alarmGroupName;
		// 设备所在房间（位置）
		private TextView alarmGroupRoomName;
		// 数量
		private TextView alarmCount;
	}

	private class AlarmChildHolder {
		private TextView alarmChlidName;
		private TextView alarmTime;
	}
}
