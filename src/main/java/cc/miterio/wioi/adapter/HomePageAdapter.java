/*
 * Expandable list adapter for the home device tree: five fixed group titles from string resources,
 * each paired by index with a list of DeviceItem children. Child rows show an icon, a name (with a
 * type-based fallback when empty) and a status, and tag their control frame with the item so the
 * shared click listener knows which device was tapped. Group rows show an icon by position and an
 * online/total count, read from the application's camera state map or from DeviceStatusManage
 * depending on the group. setData replaces the child lists and refreshes.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.bo.DeviceItem;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.util.DeviceIconAndStatusUtil;
import cc.miterio.wioi.util.ScreenInfo;

import java.util.List;

public class HomePageAdapter extends BaseExpandableListAdapter {

	private List<List<DeviceItem>> childList;
	private LayoutInflater layoutInflater;
	private String[] groupList;
	private View.OnClickListener clickListener;
	private Resources resources;
	private ScreenInfo screenInfo;
	
	/**
	 * childList must hold at least five lists, one per entry of groupList, because the group count
	 * comes from groupList while child counts and online totals index childList.
	 */
	public HomePageAdapter(Activity activity, List<List<DeviceItem>> lists, View.OnClickListener clickListener) {
		this.childList = lists;
		this.clickListener = clickListener;
		resources = activity.getResources();
		groupList = obtainData(resources);
		layoutInflater = LayoutInflater.from(activity);
		screenInfo  = new ScreenInfo(activity);
	}
	
	public void setData(List<List<DeviceItem>> childList){
		this.childList = childList;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.device_list_childitem, null);
			// Row height scales from screen height against 1136, e.g. 1920*89/1136 = 150 pixels;
			// the width is the full screen width.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(),screenInfo.getHeight()*89/1136);
			convertView.setLayoutParams(param);
			childHolder.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
			childHolder.nameTv = (TextView) convertView.findViewById(R.id.name_txt);
			childHolder.statusTv = (TextView) convertView.findViewById(R.id.status_txt);
			childHolder.ctrl_fl = (FrameLayout) convertView.findViewById(R.id.ctrl_fl);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		
		// Binding only happens when the group list exists and the position is inside it; otherwise
		// the row is returned as inflated or as last bound.
		if (childList.get(groupPosition) != null && childList.get(groupPosition).size() > 0
				&& childPosition < childList.get(groupPosition).size()) {// 表示对应位置有设备存在
			DeviceItem item = childList.get(groupPosition).get(childPosition);
			int picId = DeviceIconAndStatusUtil.getDeviceIcon(item);
			// -1 means no icon, so the view is hidden but keeps its space (INVISIBLE rather than
			// GONE).
			if (picId == -1) {
				childHolder.iconIv.setVisibility(View.INVISIBLE);
			} else {
				childHolder.iconIv.setVisibility(View.VISIBLE);
				childHolder.iconIv.setImageResource(picId);
			}

			String name = item.getDevice_name();
			// Empty names fall back by device_type: "1" and "002" use string resources, "2" and
			// "3" use fixed labels, and any other type gets a generic one.
			if (name == null || name.length() == 0) {
				if (item.getDevice_type().equals("1"))
					name = resources.getString(R.string.newSocket);
				else if (item.getDevice_type().equals("2"))
					name = "新云遥控硬件";
				else if (item.getDevice_type().equals("002"))
					name = resources.getString(R.string.newCamera);
				else if (item.getDevice_type().equals("3"))
					name = "云朵RGB";
					else
					name = "新遥控";
			}
			childHolder.nameTv.setText(name);
			childHolder.statusTv.setText(DeviceIconAndStatusUtil.getDeviceStatusString(item));
			// The item in ctrl_fl's tag is how clickListener learns which device the row stands
			// for; it is reset on each bind so a recycled row points at its current item.
			childHolder.ctrl_fl.setOnClickListener(clickListener);
			childHolder.ctrl_fl.setTag(item);
		}
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupList.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.all_device_list_groupitem, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(),screenInfo.getHeight()*89/1136);
			convertView.setLayoutParams(param);
			groupHolder.groupIndicator_iv = (ImageView) convertView.findViewById(R.id.groupIndicator_iv);
			groupHolder.deviceTypeName = (TextView) convertView.findViewById(R.id.device_typename_tv);
			groupHolder.show_number = (TextView) convertView.findViewById(R.id.show_number);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.groupIndicator_iv.setImageResource(setIcon(groupPosition));
		groupHolder.deviceTypeName.setText(groupList[groupPosition]);
		// The online rule depends on the group: group 1 counts status 2 in the application's state
		// map keyed by device ID, group 2 counts DeviceStatusManage status 0 or 1 keyed by IR ID,
		// and every other group uses the same 0-or-1 rule keyed by device ID. Null children are
		// skipped but still counted in the total.
		int onLineCount = 0;// 在线设备数量
		// 更新设备数量
		if (childList.get(groupPosition).size() > 0) {
			for (int i = 0; i < childList.get(groupPosition).size(); i++) {
				if (childList.get(groupPosition).get(i) != null) {
					String deviceid = childList.get(groupPosition).get(i).getDevice_id();
					if (groupPosition == 1) {
						// 摄像头设备
						Integer status = MicroSmartApplication.getInstance().getStatemap().get(deviceid);
						if (status != null && status == 2) {
							onLineCount++;
						}
					} else if (groupPosition == 2) {
						// 红外设备
						String irid = childList.get(groupPosition).get(i).getIrId();
						// 根据红外id获取总状态
						Integer irStatus = DeviceStatusManage.getDeviceStatus().get(irid);
						if (irStatus != null && (irStatus == 0 || irStatus == 1)) {
							onLineCount++;
						}
					} else {
						Integer devicestatus = DeviceStatusManage.getDeviceStatus().get(deviceid);
						if (devicestatus != null && (devicestatus == 0 || devicestatus == 1)) {
							onLineCount++;
						}
					}
				}
			}
		}
		// E.g. three devices with two online shows "2/3"; an empty group shows "0/0".
		groupHolder.show_number.setText(new StringBuilder(String.valueOf(onLineCount)).append("/")
				.append(childList.get(groupPosition).size()).toString());
		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupHolder {
		private ImageView groupIndicator_iv;
		private TextView deviceTypeName;
		private TextView show_number;
	}

	private class ChildHolder {
		private ImageView iconIv;
		private TextView nameTv;
		private TextView statusTv;
		private FrameLayout ctrl_fl;
	}
	
	/**
	 * The order here fixes what each group position means, both for the per-group online rule in
	 * getGroupView and for setIcon.
	 */
	private String[] obtainData(Resources res) {
		String[] data = { res.getString(R.string.smartSocket), res.getString(R.string.camera),res.getString(R.string.vidicon),
				res.getString(R.string.irDevice), res.getString(R.string.cloud) };
		return data;
	}
	
	/**
	 * Groups 2 and 3 share the same icon; any position outside 0 to 4 returns 0.
	 */
	private int setIcon(int groupPositon) {
		int icon = 0;
		switch (groupPositon) {
		case 0:
			icon = R.drawable.socketmain;
			break;
		case 1:
			icon = R.drawable.camramain;
			break;
		case 2:
			icon = R.drawable.remotemain;
			break;
		case 3:
			icon = R.drawable.remotemain;
			break;
		case 4:
			icon = R.drawable.cloudmain;
			break;
		default:
			break;
		}
		return icon;
	}
}
