/*
 * Shows the signed-in user's devices on a home page: initHot_Device reads them from OperationDao,
 * sorts them by type into five buckets for the expandable list, and also builds a flat list
 * ordered by operation count. onResume registers this fragment with CmdListenerManage and
 * BridgeService, reloads the devices, and then either queues outlets for connection or sets their
 * shared status to 4 when checkNet is not positive. Listener and native camera callbacks only post
 * Handler messages. Those handlers push the current lists into both adapters on the handler's
 * thread. Taps in either list run through skipToCtrl, whose branch index follows the group order
 * set by initList.
 */
package cc.miterio.wioi.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.AirShortcutActivity;
import cc.miterio.wioi.activity.CameraPlayActivity;
import cc.miterio.wioi.activity.CustomControlActivity;
import cc.miterio.wioi.activity.ModifySocketActivity;
import cc.miterio.wioi.activity.SocketCtrlActivity;
import cc.miterio.wioi.activity.TVShortcutActivity;
import cc.miterio.wioi.adapter.HomePageAdapter;
import cc.miterio.wioi.adapter.HomePageOperationAdapter;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.bo.DeviceItem;
import cc.miterio.wioi.bo.Operation;
import cc.miterio.wioi.camera.activity.CameraModifyActivity;
import cc.miterio.wioi.camera.activity.CameraPwdSetActivity;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DeviceStatusKeep;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.core.StartWifidevice;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.ir.activity.ControlModifyActivity;
import cc.miterio.wioi.ir.activity.InfraRedEditActivity;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.DeviceIconAndStatusUtil;
import cc.miterio.wioi.util.WifiUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.ModifyYunDuoActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

public class HomePageFragment extends Fragment implements
		BridgeService.IpcamClientInterface, ICmdListener.CLListener, ICmdListener.DataUpdateListener,ICmdListener.NetChangeListener,ICmdListener.SocketStatusChangeListener,ICmdListener.YunduoDfChangeListener,ICmdListener.DNListener {
	private static final String TAG = "HomePageFragment";
	/**
	 * Bundle keys that carry the device id and the parameter from BSMsgNotifyData to
	 * PPPPMsgHandlers.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	
	private ExpandableListView home_page_elv;
	/**
	 * Group data for HomePageAdapter. initList fills it in a fixed order, so a group index equals
	 * the skipToCtrl branch and the index used for group expansion.
	 */
	private List<List<DeviceItem>> lists = new ArrayList<List<DeviceItem>>();
	/**
	 * The bucket lists are cleared and refilled in place and never replaced, so lists and the
	 * adapters keep pointing at the same objects.
	 */
	private List<DeviceItem> d_sokects = new ArrayList<DeviceItem>();
	private List<DeviceItem> d_controls = new ArrayList<DeviceItem>();
	private List<DeviceItem> d_cameras = new ArrayList<DeviceItem>();
	private List<DeviceItem> d_irs = new ArrayList<DeviceItem>();
	private List<DeviceItem> d_yunduo = new ArrayList<DeviceItem>();
	private List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
	/**
	 * Holds every typed device except type "2", sorted by operation count with the highest first.
	 * It backs messge_lv.
	 */
	private List<DeviceItem> operation_deviceItems = new ArrayList<DeviceItem>();
	
	private HomePageAdapter adapter;
	private HomePageOperationAdapter operationAdapter;
	private ListView messge_lv;
	
	private UserDatabase database;
	private DBUserRemoteControl remoteControl;
	private OperationDao operationDao;
	private Operation operation;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiSocket;
	private MicroSmartApplication application;
	private View mView;
	private BridgeService bridgeService;
	private Context context;
	
	/**
	 * Message code for Handlers. initHot_Device sends the literal 1, which is the same code.
	 */
	private static final int statusChangeRefreshWhat = 1;
	
	private StartWifidevice startWifidevice;
	
	
	/**
	 * Refilled on every onResume. startWifiDevice reads it, so it stays empty until the first
	 * resume.
	 */
	private List<WifiDevices> outlets = new ArrayList<>();
	private DeviceStatusKeep deviceStatusKeep;
	
	
	/**
	 * Stores the title under the "fragment" argument. Nothing in this class reads that argument
	 * back.
	 */
	public static HomePageFragment newInstance(String title) {
		HomePageFragment newFragment = new HomePageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", title);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MicroSmartApplication) MicroSmartApplication
				.getInstance();
		
		context = this.getActivity();
		database = new UserDatabase(context);
		operationDao = new OperationDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		application.setCurrentActivityFlag(Constant.DEVICEMANAGERFRAGMENT);
		context.bindService(new Intent(context, BridgeService.class), coon,
				Context.BIND_AUTO_CREATE);
		BridgeService.setIpcamClientInterface(this);
		startWifidevice = StartWifidevice.getInstance();
		deviceStatusKeep = DeviceStatusKeep.getInstance();
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.home_page, container, false);
		findView();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		application.setCurrentActivityFlag(Constant.DEVICEMANAGERFRAGMENT);
		context.bindService(new Intent(context, BridgeService.class), coon,
				Context.BIND_AUTO_CREATE);
		BridgeService.setIpcamClientInterface(this);
		//注销全部
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		//注册全部
		CmdListenerManage.getInstance().addClListener(this);
		CmdListenerManage.getInstance().addNetChangeListener(this);
		CmdListenerManage.getInstance().addSocketChangeListener(this);
		CmdListenerManage.getInstance().addDataUpdateListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addDnListener(this);
		outlets = new WifiDevicesDao(context).queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
		// A positive result reloads the devices and queues outlets. Otherwise every outlet's
		// shared status is set to 4 before the reload, and cameras are still started either way.
		int netStatus = WifiUtil.checkNet(context);
		if(netStatus>0){
			initHot_Device(1);
			startWifiDevice();
		}else{
			for(WifiDevices device:outlets){
				DeviceStatusManage.getDeviceStatus().put(device.getUid(), 4);
			}
			initHot_Device(1);
		}
		
	}

	/* 初始化组件 */
	private void findView() {
		messge_lv = (ListView) mView.findViewById(R.id.messge_lv);
		operationAdapter = new HomePageOperationAdapter(context,operation_deviceItems);
		messge_lv.setAdapter(operationAdapter);
		messge_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
              // The position indexes operation_deviceItems directly because that list is the
              // adapter's data.
              DeviceItem item = operation_deviceItems.get(position);
              String type = item.getDevice_type();
              updataOperation(item.getDevice_id());
           
              // Maps type to branch: "1"→0, "3"→4, "002"→1, anything else→2. Type "2" items never
              // enter this list, so branch 3 is unreachable here. Unlike the group list, a yunduo
              // tap here also increments its count.
              if(type.equals("1")){
            	  skipToCtrl(0, item);
              }else if(type.equals("3")){
            	  skipToCtrl(4, item);
              }
              else if(type.equals("002")){
            	 skipToCtrl(1, item);
              }else{
            	  skipToCtrl(2, item);
              }
           }    	       	    
        });
		// 设置ExpandableListView
		home_page_elv = (ExpandableListView) mView
				.findViewById(R.id.home_page_elv);
		
		// Filled before the adapter is built, so the adapter starts with five empty groups until
		// the first reload.
		initList();
		adapter = new HomePageAdapter(getActivity(), lists,
				new SocketCtrlListener());
		home_page_elv.setAdapter(adapter);

		// 为ExpandableListView的子列表设置单击事件
		home_page_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				DeviceItem item = lists.get(groupPosition).get(childPosition);
				// Groups 0–2 record an operation before opening. Groups 3 and 4 open without
				// changing any count.
				switch (groupPosition) {
				case 0:
				case 1:
				case 2:
					updataOperation(item.getDevice_id());
					skipToCtrl(groupPosition, item);
					break;
				case 3:
					skipToCtrl(3, item);
					break;
				case 4:
					skipToCtrl(4, item);
					break;
				default:
					break;
				}
				// Returning false reports the child click as not consumed.
				return false;
			}
	
		});
	}
	
	
	// 记录设备的操作次数
	private void updataOperation(String deviceId) {
		operation = operationDao.queryOperation(deviceId, application.getU_id());
			if (operation != null) {
				operation.setNumber(operation.getNumber() + 1);
				operationDao.UpdateOperation(operation);
			} else {
         	  operation = new Operation(deviceId, 1, application.getU_id());
         	  operationDao.insOperation(operation);
			}
	}
	
	private void skipToCtrl(int type,DeviceItem item) {

		switch (type) {

		case 0:// 如果是wifi插座
			Intent socketintent = new Intent(context, SocketCtrlActivity.class);
			// The intent carries no extras. SocketCtrlActivity gets the outlet found by id and
			// user through the application, and a failed lookup stores whatever the DAO returned.
			wifiSocket = wifiDevicesDao.queryOutletByUid(
					item.getDevice_id(), application.getU_id());
			application.setWifiDevices(wifiSocket);
			startActivity(socketintent);
			break;
		case 1:// 如果是摄像头
			// The camera state comes from the application's statemap, which PPPPMsgHandlers fills.
			// State 2 opens playback and state 8 opens password setup. Any other state, or no
			// entry, stops and restarts the connection without opening a screen, and the next
			// status message updates the state.
			if(application.getStatemap().get(item.getDevice_id())!=null &&
					application.getStatemap().get(item.getDevice_id()) == 2){
				application.setCameraDid(item.getDevice_id());
				Intent cameraintent = new Intent(context,
						CameraPlayActivity.class);
				startActivity(cameraintent);
			}else if(application.getStatemap().get(item.getDevice_id())!=null &&
					application.getStatemap().get(item.getDevice_id()) == 8){
				Intent cameraPwdSetintent = new Intent(context,
						CameraPwdSetActivity.class);
				Camera camera = new CameraDao(context).queryAllCameraByDid(application.getU_id(),
						item.getDevice_id());
				cameraPwdSetintent.putExtra("camera", camera);
				startActivity(cameraPwdSetintent);
			}else{
				NativeCaller.StopPPPP(item.getDevice_id());
				NativeCaller.StartPPPP(item.getDevice_id(), item.getDevice_user(),
						item.getDevice_pwd());
			}
			break;
		case 2:// 如果是遥控器
			remoteControl = database.queryDBUserRemoteControlByUUID(
					item.getDevice_id(), application.getU_id());
			// A remote with no stored record ignores the tap silently.
			if (remoteControl == null) {
				break;
			}
			// A non-empty e_id opens a shortcut screen: "01" and "03" open TVShortcutActivity,
			// "02" opens AirShortcutActivity, and anything else opens CustomControlActivity. The
			// control is placed on the application rather than in the intent.
			if (remoteControl.e_id != null
					&& !remoteControl.e_id.equals("")) {
				Intent controlintent = null;
				if (item.getDevice_type().equals("01")) {
					controlintent = new Intent(context,
							TVShortcutActivity.class);
				} else if (item.getDevice_type().equals("02")) {
					controlintent = new Intent(context,
							AirShortcutActivity.class);
				} else if (item.getDevice_type().equals("03")) {
					controlintent = new Intent(context,
							TVShortcutActivity.class);
				} else {
					controlintent = new Intent(context,
							CustomControlActivity.class);
				}
				application.setNowUsercontrol(remoteControl);
				application.remoteControl = remoteControl;
				startActivity(controlintent);
			} else {
				// All four type branches below build the same ControlModifyActivity intent with
				// the control serialized under "control".
				application.isBindingIr = true;
				// 未绑定的遥控器进入编辑页面
				if (item.getDevice_type().equals("01")) {
					Intent intent = new Intent(context,
							ControlModifyActivity.class);
					Bundle bundel = new Bundle();
					bundel.putSerializable("control",
							remoteControl);
					intent.putExtras(bundel);
					startActivity(intent);
				} else if (item.getDevice_type().equals("03")) {

					Intent intent = new Intent(context,
							ControlModifyActivity.class);
					Bundle bundel = new Bundle();
					bundel.putSerializable("control",
							remoteControl);
					intent.putExtras(bundel);
					startActivity(intent);
				} else if (item.getDevice_type().equals("02")) {
					Intent intent = new Intent(context,
							ControlModifyActivity.class);
					Bundle bundel = new Bundle();
					bundel.putSerializable("control",
							remoteControl);
					intent.putExtras(bundel);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ControlModifyActivity.class);
					Bundle bundel = new Bundle();
					bundel.putSerializable("control",
							remoteControl);
					intent.putExtras(bundel);
					startActivity(intent);
				}
			}

			break;
		case 3:// 如果是红外转换器
			Intent infraRedintent = new Intent(context,
					InfraRedEditActivity.class);
			// The IR editor receives only the device id, under "device_ID".
			infraRedintent.putExtra("device_ID", item.getDevice_id());
			startActivity(infraRedintent);
			break;
		case 4:// 如果是云朵
			Intent yunduointent = new Intent(context,
					YunduoMainActivity.class);
			// The outlet record is passed both as an intent extra and on the application.
			wifiSocket = wifiDevicesDao.queryOutletByUid(
					item.getDevice_id(), application.getU_id());
			yunduointent.putExtra("wifiDevice", wifiSocket);
			application.setWifiDevices(wifiSocket);
			startActivity(yunduointent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载设备并按类型分组。
	 * @param needConnCamera 1 连接摄像头,其他值不连接摄像头
	 */
	private void initHot_Device(int needConnCamera) {
		// 从数据库中查询出所有设备信息 
		deviceItems = operationDao.getDeviceItems(application.getU_id());
		d_sokects.clear();
		d_cameras.clear();
		d_controls.clear();
		d_irs.clear();
		d_yunduo.clear();
		operation_deviceItems.clear();
		 for (int i = 0; i < deviceItems.size(); i++) {
			if (deviceItems.get(i).getDevice_type() == null || "".equals(deviceItems.get(i).getDevice_type())) {
				continue;
			}
			 if(deviceItems.get(i).getDevice_type().equals("1")){
				 d_sokects.add(deviceItems.get(i));
				 operation_deviceItems.add(deviceItems.get(i));
			 }else if(deviceItems.get(i).getDevice_type().equals("2")){
				 d_irs.add(deviceItems.get(i));
			 }else if(deviceItems.get(i).getDevice_type().equals("3")){
				 d_yunduo.add(deviceItems.get(i));
				 operation_deviceItems.add(deviceItems.get(i));
			 }else if(deviceItems.get(i).getDevice_type().equals("002")){
				 operation_deviceItems.add(deviceItems.get(i));
				 d_cameras.add(deviceItems.get(i));
			 }else{
				 operation_deviceItems.add(deviceItems.get(i));
				 d_controls.add(deviceItems.get(i));
			 }
		 }
		// the recent list: most used first
		Collections.sort(operation_deviceItems, new Comparator<DeviceItem>() {
			@Override
			public int compare(DeviceItem a, DeviceItem b) {
				// Computes b minus a for a descending order: counts 3, 7, 1 become 7, 3, 1.
				// Collections.sort is stable, so ties keep the order the DAO returned.
				return b.getOperation_count() - a.getOperation_count();
			}
		});
		// Re-adds the same bucket objects. It then posts refresh code 1 and expansion code 0. Only
		// onResume passes 1 and starts the camera thread; onYunduoDfChangeListener passes 2 to
		// reload without reconnecting cameras.
		initList();
		Handlers.sendEmptyMessage(1);
		expandableListViewHandler.sendEmptyMessage(0);
		if(needConnCamera ==1){
			new Thread(new StartPPPPThread()).start();
		}
	}


	private void initList() {
		lists.clear();
		lists.add(d_sokects);
		lists.add(d_cameras);
		lists.add(d_controls);
		lists.add(d_irs);
		lists.add(d_yunduo);
	}

	/**
	 * Checks only groups 0–2, expanding those whose application.groupStatus entry is 1. Groups 3
	 * and 4 are never expanded here, and no group is collapsed.
	 */
	private Handler expandableListViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				for(int i=0;i<3;i++){
					if(application.groupStatus[i]==1){
						home_page_elv.expandGroup(i);
					}
				}
			}

		}
	};


	/**
	 * Runs the camera connection loop off the calling thread after a 100 ms pause. Any exception
	 * is only printed.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				StartCameraPPPP();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts each camera whose statemap state is not 2, including cameras with no entry. A 100 ms
	 * pause comes before each start, so five such cameras take about half a second.
	 */
	private void StartCameraPPPP() {
		String did;
		String user;
		String pwd;
		for (int i = 0; i < d_cameras.size(); i++) {
			did = d_cameras.get(i).getDevice_id();
			user = d_cameras.get(i).getDevice_user();
			pwd = d_cameras.get(i).getDevice_pwd();
			if(application.getStatemap().get(did)==null||(
					application.getStatemap().get(did)!=null && application.getStatemap().get(did) != 2)){
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				NativeCaller.StartPPPP(did, user, pwd);
			}	
		}
	}
	
	private void startWifiDevice(){
			// Collects outlets whose shared status is missing or is neither 0 nor 1. For statuses
			// A:0, B:3 and C missing, only B and C are queued. The contains check depends on
			// WifiDevices equality, and an empty list is still handed on.
			Map<String,Integer> map = DeviceStatusManage.getDeviceStatus();
			List<WifiDevices>  needConnDevices = new ArrayList<>();
			if(outlets!=null&&outlets.size()>0){
				for(WifiDevices device:outlets){
					Integer status = map.get(device.getUid());
					if (status == null) {
						if(!needConnDevices.contains(device)){
							needConnDevices.add(device);
						}
						continue;
					} else {
						if (status != 0
								&& status != 1) {
							if(!needConnDevices.contains(device)){
								needConnDevices.add(device);
							}
						}
					}	
				}
			}
			if(startWifidevice!=null){
				startWifidevice.addFirstDevice(needConnDevices);
			}
		
	}
	
	/**
	 * Code 1 pushes the current lists to both adapters. Any other code is ignored.
	 */
	private Handler Handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case statusChangeRefreshWhat:
				adapter.setData(lists);
				operationAdapter.setData(operation_deviceItems);
				break;
			}
		}
	};
	
	/**
	 * Handles type 0 only. The parameter is stored as the state of a matching camera, and the
	 * adapters are refreshed even when no camera matches. Parameters 3, 5, 6, 7 and 8 also stop
	 * that connection, while a stored 8 later makes skipToCtrl open password setup.
	 */
	private Handler PPPPMsgHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.i("aaa", "===="+msgType+"--msgParam:"+msgParam);
			String did = bd.getString(STR_DID);
			switch (msgType) {
			case 0:
				for(int i=0;i<d_cameras.size();i++){
					if(d_cameras.get(i).getDevice_id().equals(did)){
						application.getStatemap().put(d_cameras.get(i).getDevice_id(), msgParam);
					}
				}
				Handlers.sendEmptyMessage(1);
				if (msgParam == 5
						|| msgParam == 3
						|| msgParam == 6
						|| msgParam == 7 || msgParam == 8) {
					NativeCaller.StopPPPP(did);
				}
				break;
			}
		}
	};
	
	/**
	 * Passed to HomePageAdapter. The clicked view's tag must be a DeviceItem. Each type is routed
	 * to its edit screen.
	 */
	public class SocketCtrlListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			DeviceItem deviceItem = (DeviceItem) v.getTag();
			if (deviceItem.getDevice_type().equals("1")) {
				Intent socketintent = new Intent(context,
						ModifySocketActivity.class);
				socketintent.putExtra("device_ID", deviceItem.getDevice_id());
				// Sends the top icon value for the type, icon and status as a string under
				// "state".
				socketintent.putExtra(
						"state",
						DeviceIconAndStatusUtil.getDeviceTopIcon(
								deviceItem.getDevice_type(),
								deviceItem.getDevice_icon(),
								deviceItem.getDevice_status())
								+ "");
				startActivity(socketintent);
			} else if (deviceItem.getDevice_type().equals("002")) {

				Intent cameraintent = new Intent(context,
						CameraModifyActivity.class);
				cameraintent.putExtra("device_ID", deviceItem.getDevice_id());
				startActivity(cameraintent);
			} else if (deviceItem.getDevice_type().equals("2")) {
				// 跳转到红外转换器编辑页面
				Intent infraRedintent = new Intent(context,
						InfraRedEditActivity.class);
				infraRedintent
						.putExtra("device_ID", deviceItem.getDevice_id());
				startActivity(infraRedintent);
			} else if (deviceItem.getDevice_type().equals("3")) {
				// 带上当前状态图标进入编辑页面
				Intent yunintent = new Intent(context,
						ModifyYunDuoActivity.class);
				yunintent.putExtra("device_ID", deviceItem.getDevice_id());
				yunintent.putExtra(
						"state",
						DeviceIconAndStatusUtil.getDeviceTopIcon(
								deviceItem.getDevice_type(),
								deviceItem.getDevice_icon(),
								deviceItem.getDevice_status())
								+ "");
				startActivity(yunintent);

			} else {
				// Remote controls with no stored record ignore the click. The control goes in
				// directly under the same "control" key that skipToCtrl uses through a Bundle.
				DBUserRemoteControl control = new UserDatabase(context)
						.queryDBUserRemoteControlByUUID(deviceItem.getDevice_id(),
								MicroSmartApplication.getInstance().getU_id());
				if (control != null) {
					Intent controlintent = new Intent(context,
							ControlModifyActivity.class);
					controlintent.putExtra("control", control);
					startActivity(controlintent);
				}
			}

		}
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("ip","did:"+did+"type:"+type+" param:"+param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandlers.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandlers.sendMessage(msg);	
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

		
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		
		
	}

	@Override
	public void CameraStatus(String did, int status) {
		
	}

	
	/**
	 * Keeps the service from the binder. onDestroy unbinds only if this was set, and a disconnect
	 * leaves the reference in place.
	 */
	ServiceConnection coon = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder controllerBinder = (BridgeService.ControllerBinder) service;
			bridgeService = controllerBinder.getBridgeService();
		}
	};
	@Override
	public void onPause() {
		// 注销监听
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		if (bridgeService != null) {
			bridgeService.unbindSetNull("HomePage");
			context.unbindService(coon);
		}
	}
	
	@Override
	public void onLoginDevice(String uid, int result) {
		// Only result 0 triggers a refresh.
		if(result == 0){
			Handlers.sendEmptyMessage(statusChangeRefreshWhat);
		}
		
	}

	@Override
	public void onNetChange() {
		Map<String, Integer> map = DeviceStatusManage.getDeviceStatus();
		if (WifiUtil.checkNet(context) == -1) {
			for (String key : map.keySet()) {
				map.put(key, 4);
			}
		} else {
			for (String key : map.keySet()) {
				map.put(key, 3);
			}
		}
		Handlers.sendEmptyMessage(statusChangeRefreshWhat);
		startWifiDevice();
	}

	@Override
	public void onSocketStatusChange(String uid, int status, int lightStatus) {
		Handlers.sendEmptyMessage(statusChangeRefreshWhat);
	}

	@Override
	public void onDataUpdate(String uid, int result) {
		Handlers.sendEmptyMessage(statusChangeRefreshWhat);
		
	}
	@Override
	public void onYunduoDfChangeListener(String uid,byte[] buff,int type) {
		// Types 1 to 3 reload all devices without starting camera connections. Other types are
		// ignored.
		if(type == 1||type == 2||type == 3){
			initHot_Device(2);
		}
	}

	@Override
	public void onDeviceNetStatus(String uid, int status) {
		
		Handlers.sendEmptyMessage(statusChangeRefreshWhat);
	}

	 

	
}
