/*
 * Shows each camera in a list row with its name and a connection-state text. The constructor sizes
 * rows from the screen, and getView recycles rows through a view holder. It reads each camera's
 * state from the application's shared state map, keyed by did, and setCamersStatus turns that
 * number into a string resource. setData swaps in a new list and asks the list to redraw; the list
 * must be non-null, because the constructor and getCount call size() on it.
 */
package cc.miterio.wioi.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.util.PhoneUtil;

import java.util.List;

/**
 * 摄像机列表适配器类,用于显示摄像机的名称和连接状态
 */
public class CameraListAdapter extends BaseAdapter {

	private static final String LOG_TAG = "CameraListAdapter";

	private Context context;

	private List<Camera> cameras;

	private LayoutInflater layoutInflater;

	private int itemWidth;
	private int itemHeight;
	private Activity avtivity;

	/**
	* 构造函数，传入当前用户所拥有的所有摄像机列表
	* @param avtivity
	* @param cameras
	*/
	public CameraListAdapter(Activity avtivity ,List<Camera> cameras) {
		this.context = avtivity;
		this.avtivity = avtivity ;
		this.layoutInflater = LayoutInflater.from(avtivity);
		this.cameras = cameras;

		int[] temp = PhoneUtil.getScreenPixels(avtivity);
		itemWidth = temp[0];
		// Rows are full screen width, and their height scales an 89-pixel row from a 1136-pixel
		// reference height. On a 1920-pixel-high screen this gives 1920*89/1136 = 150 in integer
		// division. Multiplying before dividing keeps the result from truncating to 0.
		itemHeight = temp[1] * 89 / 1136;
		Log.e("cameraadpter", String.valueOf(cameras.size()));
	}
	
  /**
   * 更新摄像机列表数据并刷新
   * @param cameras
   */
	public void setData(List<Camera> cameras) {
		// Only the reference is stored, so later changes the caller makes to this list appear on
		// the next redraw.
		this.cameras = cameras;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CameradapterHolder holder;
		// A new row is inflated only when the list has no view to recycle; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new CameradapterHolder();
			convertView = layoutInflater.inflate(R.layout.camera_list_item,null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			//这个命令比较关键，设置list每一条item的按下状态通过xml的配置文件
			convertView.setBackgroundResource(R.drawable.casetbtnbg_selector);
			holder.cameraname = (TextView) convertView
					.findViewById(R.id.list_carema_name);
			holder.camerastate = (TextView) convertView
					.findViewById(R.id.list_carema_state);
			convertView.setTag(holder);
		} else {
			holder = (CameradapterHolder) convertView.getTag();
		}
		Camera camera = cameras.get(position);
		if (camera != null && holder.cameraname != null) {
			holder.cameraname.setText(camera.getName());
		}

		// -1 means the camera has no entry in the state map; setCamersStatus maps it to the
		// unknown text.
		int state = -1;

		// 从全局状态表中读取该摄像机的连接状态
		if (((MicroSmartApplication)avtivity.getApplication()).getStatemap().get(camera.getDid())!= null) {
			state = (Integer) ((MicroSmartApplication)avtivity.getApplication()).getStatemap().get(camera.getDid());
		} 

		holder.camerastate.setText(setCamersStatus(state));


		Log.e("CameraListAdapter", "更新了值");
		// 设置text值可读
		String content_desp = camera.getName() + "," + camera.getDid();
		// Screen readers announce the name and did joined by a comma, for example "Door,ABC123".
		convertView.setContentDescription(content_desp);

		return convertView;
	}

	private static class CameradapterHolder {
		private TextView cameraname;
		private TextView camerastate;

	}
	
	// 根据摄像机的状态返回对应的文字资源
	private int setCamersStatus(int cameraStatus) {
		int iState = cameraStatus;
		int state_res;
		switch (iState) {
		case 0:
			state_res = R.string.pppp_status_connecting;
			break;
		case 1:
			state_res = R.string.pppp_status_initialing;
			break;
		case 2:
			state_res = R.string.pppp_status_online;
			break;
		case 3:
			state_res = R.string.pppp_status_connect_failed;
			break;
		case 4:
			state_res = R.string.pppp_status_disconnect;
			break;
		case 5:
			state_res = R.string.pppp_status_invalid_id;
			break;
		case 6:
			state_res = R.string.device_not_on_line;
			break;
		case 7:
			state_res = R.string.pppp_status_connect_timeout;
			break;
		case 8:
			state_res = R.string.pppp_status_pwd_error;
			break;

		default:
			state_res = R.string.pppp_status_unknown;
			break;
	}
		return state_res;
	}


}
