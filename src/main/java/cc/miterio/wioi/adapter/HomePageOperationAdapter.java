/*
 * Renders DeviceItem rows, each with a main icon, a top icon, a name, a status line and two extra
 * lines. The icons and status text come from DeviceIconAndStatusUtil. Only type "3" devices fill
 * the extra light and playback lines, using their cluster, payload, current type and current order
 * fields plus their entry in the shared DeviceStatusManage status map. setData swaps in a new list
 * and asks the view to redraw. Row size is recomputed on every getView call from the screen size
 * read in the constructor.
 */
package cc.miterio.wioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.bo.DeviceItem;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.ir.util.PhoneTool;
import cc.miterio.wioi.util.DeviceIconAndStatusUtil;

import java.util.List;

public class HomePageOperationAdapter extends BaseAdapter {

	/** 设备数据集 */
	private List<DeviceItem> deviceItems;

	/** 布局管理器 */
	private LayoutInflater inflater;

	/** 资源管理器 */
	private Resources resources;

	/** 屏幕宽度 */
	private int phonewidth;

	/** 屏幕高度 */
	private int phoneheight;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            活动上下文
	 * @param deviceItems
	 *            设备数据集
	 */
	public HomePageOperationAdapter(Context context,
			List<DeviceItem> deviceItems) {
		this.deviceItems = deviceItems;
		// Index 0 of the returned array is the width and index 1 the height; the same call is made
		// again on the next line for the height.
		this.phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		this.phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();

	}

	/**
	 * 设置需要显示的数据
	 * 
	 * @param deviceItems
	 * */
	public void setData(List<DeviceItem> deviceItems) {
		this.deviceItems = deviceItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null, both here and after setData.
		return this.deviceItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.deviceItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Hodler hodler = null;
		if (null == convertView) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.device_list, null);
			hodler.icon = (ImageView) convertView.findViewById(R.id.top_img);
			hodler.icon2 = (ImageView) convertView.findViewById(R.id.top_img_1);
			hodler.name = (TextView) convertView.findViewById(R.id.buttom_text);
			hodler.status = (TextView) convertView.findViewById(R.id.status);
			hodler.light_status = (TextView) convertView
					.findViewById(R.id.light_status);
			hodler.player_status = (TextView) convertView
					.findViewById(R.id.player_status);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}

		// 获取设备信息
		if (deviceItems.size() > position) {
			DeviceItem deviceItem = deviceItems.get(position);
			int pic = DeviceIconAndStatusUtil.getDeviceIcon(deviceItem);
			// A result of -1 means no icon. INVISIBLE hides the image but keeps its space, so the
			// row layout does not shift.
			if (-1 == pic) {
				hodler.icon.setVisibility(View.INVISIBLE);
			} else {
				hodler.icon.setVisibility(View.VISIBLE);
				hodler.icon.setImageResource(pic);
			}
			int pic_1 = DeviceIconAndStatusUtil.getDeviceTopIcon(
					deviceItem.getDevice_type(),
					deviceItem.getDevice_icon(),
					deviceItem.getDevice_status());
			hodler.icon2.setImageResource(pic_1);
			String name = deviceItem.getDevice_name();
			// An empty or null name is replaced according to the device type: "1" and "002" get
			// resource strings, "3" gets a fixed literal, and any other type gets a second
			// literal. In this branch the type must be non-null.
			if (null == name || name.length() == 0) {
				if (deviceItem.getDevice_type().equals("1")) {
					name = resources.getString(R.string.newSocket);
				} else if (deviceItem.getDevice_type().equals("002")) {
					name = resources.getString(R.string.newCamera);
				} else if (deviceItem.getDevice_type().equals("3")) {
					name = "云朵RGB";
				} else {
					name = "新遥控";
				}
			}
			hodler.name.setText(new StringBuilder(name).toString());
			hodler.status
					.setText(DeviceIconAndStatusUtil.getDeviceStatusString(deviceItem));
			// Rows of every other type clear both extra lines, so a recycled row does not keep
			// stale text.
			if ("3".equals(deviceItem.getDevice_type())) {
				int yunduoStatus = -1;
				// The status is looked up by device id in the shared map. A missing entry stays at
				// -1 and falls to the branch that clears both lines.
				Integer devicesStatus = DeviceStatusManage.getDeviceStatus()
						.get(deviceItem.getDevice_id());
				if (null != devicesStatus) {
					yunduoStatus = devicesStatus.intValue();
				}
				if (yunduoStatus == 0 || yunduoStatus == 1) {
					// Both lines are cleared first, so any case below that sets nothing leaves
					// them blank rather than stale.
					hodler.light_status.setText("");
					hodler.player_status.setText("");
					if (deviceItem.getCluSters() != null &&
							!"".equals(deviceItem.getCluSters())
							&&deviceItem.getPlayload()!=null&&
							!"".equals(deviceItem.getPlayload())) {
						// The payload is split on commas, and field index 2 being 0 means off. For
						// example, "5,5,0" shows the off text. A non-numeric field or fewer than
						// three fields throws at parseInt or at the array index.
						if ("0003".equals(deviceItem.getCluSters())) {
							String text = "rgb开启";
							if (deviceItem.getCommandIdentifierField() != 7) {
								deviceItem.getCommandIdentifierField();
							}
							int val = Integer.parseInt(deviceItem.getPlayload()
									.split(",")[2]);
							if (val == 0) {
								text = "rgb关闭";
							}
							hodler.light_status.setText(text);
						}
						// Cluster "0800" reads field index 0 of the payload instead: 0 means off,
						// any other number means on.
						if ("0800".equals(deviceItem.getCluSters())) {
							int val = Integer.parseInt(deviceItem.getPlayload()
									.split(",")[0]);
							if (val == 0) {
								hodler.light_status.setText("白灯关");

							} else {
								hodler.light_status.setText("白灯开");
							}

						}
						int currentType = deviceItem.getCurrentType();
						int currentOrder = deviceItem.getCurrentOrder();
						// Order 1 with type 3, 4 or 5 shows a mode label. Type 1 shows the ring
						// name trimmed to its file stem, and type 2 shows the full ring name. Type
						// 3 to 5 with any other order shows nothing.
						if (currentOrder == 1
								&& (currentType == 3 || currentType == 4 || currentType == 5)) {
							if (currentType == 3) {
								hodler.player_status.setText("故事模式播放中");
							}
							if (currentType == 4) {
								hodler.player_status.setText("儿歌模式播放中");
							}
							if (currentType == 5) {
								hodler.player_status.setText("睡眠模式播放中");
							}
						} else if (currentType == 1) {
							// For example, "/a/b/song.mp3" gives k = 4 and e = 9, so substring(5,
							// 9) is "song". When no slash or no ".mp3" is found, the whole name is
							// shown.
							int k = deviceItem.getRingName().lastIndexOf("/");
							int e = deviceItem.getRingName().indexOf(".mp3");
							if (k >= 0 && e >= 0) {
								hodler.player_status.setText(deviceItem
										.getRingName().substring(k + 1, e));
							} else {
								hodler.player_status.setText(deviceItem
										.getRingName());
							}
						} else if (currentType == 2) {
							hodler.player_status.setText(deviceItem
									.getRingName());
						}
					}
				} else {
					hodler.light_status.setText("");
					hodler.player_status.setText("");

				}

			} else {
				hodler.light_status.setText("");
				hodler.player_status.setText("");
			}

		}

		// Height is scaled as 210 per 1920 of screen height, for example 1280 * 210 / 1920 = 140
		// px, and width is the full screen width.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(phonewidth, phoneheight * 210
				/ 1920);
		convertView.setLayoutParams(lp);
		return convertView;
	}

	class Hodler {
		ImageView icon;
		ImageView icon2;
		TextView name;
		TextView status, light_status, player_status;

	}

}
