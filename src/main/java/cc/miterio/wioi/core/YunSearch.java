/*
 * Searches the LAN for one new device and then syncs it. When the network check returns 1, start()
 * broadcasts a query three times on a worker thread, and YunReceiver accepts the first reply from
 * a UID not already in the database. handlerMsg turns that reply into a stored WifiDevices record,
 * logs in through LoginAction, then reads version table 1 through ReadTablesAction. Handler
 * message codes drive progress: 2 closes the query window, 6 and 11 are login and table-read
 * timeouts, and 253 steps to the next device or calls finish. The instance must be built on a
 * thread with a Looper, and stop or unReceiver releases the listener and receiver.
 */
package cc.miterio.wioi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.util.WifiUtil;
import cc.miterio.wioi.wifioutlet.bo.Socket;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.bo.WifiDevicesVersion;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesVersionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
* 云端插座搜索类
*/
public class YunSearch implements ICmdListener.CLListener{
	private String	 				TAG="YunSearch";
	private Context	       			context;						//上下文对象
	private PopupWindow 			popupWindow;
	private MicroSmartApplication 	wa;								//应用对象
	//key：插座目前的更新标志  values：同步哪张表
	private Map<Integer, HashMap<Integer,Integer>> tablesMap=new HashMap<Integer, HashMap<Integer,Integer>>();			
	/**
	 * finish reads this map: a value of 255 counts as success and any other value as failure. It
	 * holds at most the current device, because each new entry is written right after a clear.
	 */
	private Map<String,Integer> 	outletsFlagMap = new HashMap<String, Integer>(); //存放同步结果,key：插座UID，values：同步标志（成功,失败）
	/**
	 * Written only by YunReceiver, and only while it is empty, so it never holds more than one
	 * reply per search.
	 */
	private Map<String , Socket>	socketsMap;						//存放搜索到的插座
	/**
	 * Devices to log in to, in order. getNextSocket walks this list after cUid.
	 */
	private List<WifiDevices> 	outlets	= new ArrayList<WifiDevices>(); //需要同步的插座
	/**
	 * Static, so every YunSearch instance shares the same current UID.
	 */
	private static String 			cUid;						  	//当前操作的插座
	/**
	 * Used only as a set of known UIDs; key and value are the same string.
	 */
	private Map<String , String>	uidsMap;						//存放数据库中已有插座的UID
	private YunReceiver 			yunReceiver;					//广播接收器
	/**
	 * handlerMsg reads this when nothing is found: 1 and 2 both broadcast the failure, and 2 also
	 * clears the timers first.
	 */
	private int 					actionFlag;						//广播标志
	private ReadTablesAction		readTablesAction;
	private LoginAction 			loginAction;
	/**
	 * 构造函数
	 * @param context
	 * @param popupWindow
	 * @param actionFlag
	 */
	public YunSearch(Context context,PopupWindow popupWindow,int actionFlag){
		this.context		= context;
		this.popupWindow 	= popupWindow;
		this.actionFlag		= actionFlag;
		readTablesAction	= new ReadTablesAction(context);
		loginAction			= new LoginAction(context);
		wa					= MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(Constant.SEARCH);
		// login() registers the listener again later, because login timeouts and login replies
		// remove it.
		CmdListenerManage.getInstance().addClListener(this);
		if (yunReceiver!=null) {
			BroadcastUtil.unregisterBroadcast(yunReceiver, context);
			yunReceiver=null;
		}
		yunReceiver = new YunReceiver();
		// Replies from the query broadcast and poll results from ReadTablesAction both arrive
		// under search_action.
		BroadcastUtil.recBroadcast(yunReceiver, context, Constant.search_action);
	}

	/**
	 * 开始
	 */
	public void start(){
		// Runs off the caller's thread, because queryAllOutletCmd does database work and sleeps
		// about 600 ms between broadcasts.
		new Thread() {
			public void run() {
				if(tablesMap==null){
					tablesMap=new HashMap<Integer, HashMap<Integer,Integer>>();
				}else{
					tablesMap.clear();
				}
				if (outletsFlagMap != null) {
					outletsFlagMap.clear();
				} else {
					outletsFlagMap = new HashMap<String, Integer>();
				}
				//查询所有插座的UID
				queryAllOutletCmd();
			}
		}.start();
	}
	
	/**
	 * 结束
	 */
	public void stop() {
		removeAllMsg(); //移除所有消息
		CmdListenerManage.getInstance().removeClListener(this);
		BroadcastUtil.unregisterBroadcast(yunReceiver, context);
	}
	
	/**
	 * 消息处理方法
	 * @param cmd
	 * @param what
	 */
	private void handlerMsg(byte[] cmd,int what){
		// Message 2 arrives either when the 7.5 s window expires or straight away from YunReceiver
		// after an accepted reply.
		if(what==2){  //qa命令超时时间到了
           	// The receiver can post 2 again immediately, so this drops any copy still pending
           	// before the sync starts.
           	mHandler.removeMessages(2);		
           	LogUtil.e("handlerMsg()-qa超时时间到，检查是否接收到新插座和红外转发");
           	// An empty map means no reply was accepted, or that the network check returned -1 and
           	// posted 2 at once.
           	if(outletsFlagMap.size()<=0){  //没有搜索到新设备
           		LogUtil.e("handlerMsg()-查询不到插座和红外转发");
	  			// Posted back to the handler thread so the broadcast and stop() run there rather
	  			// than on this worker thread.
	  			mHandler.post(new Runnable() {
					public void run() {
						if(actionFlag==1){
			  				BroadcastUtil.sendBroadcast(context, 1,257, Constant.config_action);
			  			}else if(actionFlag==2){
			  				LogUtil.e("handlerMsg()-Search时查询不到插座和红外转发");
			  				BroadcastUtil.sendBroadcast(context, 1,257, Constant.config_action);
			  				removeAllMsg();
			  			}
			  			stop();
					}
				});
           	}else{  
           		LogUtil.i(TAG,"handlerMsg()-探索到新插座和红外转发，数据同步！");
           		if(tablesMap==null){
           			tablesMap=new HashMap<Integer, HashMap<Integer,Integer>>();
           		}else{
           			tablesMap.clear();
           		}
           		wa.setHasRtSockets_map(outletsFlagMap);
           		Map<String, String> ipsMap = MinaService.outletUidToIpMap;
           		Iterator<Socket> iterator = socketsMap.values().iterator();
				// A single if, not a loop, which is enough because socketsMap holds at most one
				// entry.
				if (iterator.hasNext()) {
					Socket socket = iterator.next();
					WifiDevices outlet = new WifiDevices();
					outlet.setUid(socket.getUid());
					outlet.setLocalPassword(socket.getPassword());
					outlet.setModel(socket.getModel().trim());
					outlet.setStatus(socket.getStatus());
					outlet.setUdpIp(ipsMap.get(socket.getUid()));
					outlet.setUsername(wa.getU_id());
					outlet.setTime(socket.getTime());
					// Models are compared after trimming. Any model other than these four leaves
					// type and the ap/light fields unset.
					if (socket.getModel().trim().equals("OLT")) {
						outlet.setType("1");
						outlet.setApStatus(socket.getApStatus());
						outlet.setLightStatus(socket.getLightStatus());
					} 
					if(socket.getModel().trim().equals("SOC")){
						outlet.setType("1");
						outlet.setApStatus(-1);
						outlet.setLightStatus(-1);
					}
					if (socket.getModel().trim().equals("IRT")) {
						outlet.setApStatus(-1);
						outlet.setLightStatus(-1);
						outlet.setType("2");
					} 
					if (socket.getModel().trim().equals("RGB")) {
						outlet.setApStatus(-1);
						outlet.setLightStatus(-1);
						outlet.setType("3");
					} 
					outlets.add(outlet);
				}
				// Only reached if socketsMap was empty even though outletsFlagMap was not.
				if(outlets.size()<=0){
           			LogUtil.e(TAG,"系统错误：搜索到新插座，但到数据库查询新插座时却查询不出来。");
           			unReceiver();
           			mHandler.post(new Runnable() {
    					public void run() {
    						removeAllMsg();
    						//系统崩溃
    	    	  			ToastUtil.showToast(context, R.string.sysCrash);
    	    	  			PopupWindowUtil.disPopup(popupWindow);
    					}
    				});
           		}
           		else{
           			//插入云端插座或修改云端插座(包含修改添加新插座后改插座的云端更新标志)
           			WifiDevicesDao outletDao = new WifiDevicesDao(context);
           			// The device is stored before login, so finish can delete it again by UID if
           			// the sync fails.
           			outletDao.insSockets(outlets);
           			LogUtil.d(TAG, "handlerMsg()-搜索到的新插座： "+outlets);
               		LogUtil.d(TAG,"handlerMsg()-搜索到的新插座的标志： "+outletsFlagMap);
           			WifiDevices socket=outlets.get(0);
       				cUid=socket.getUid();
           			// Restarts the flag map with just the device about to be logged in, with
           			// status 4.
           			outletsFlagMap.clear();
					outletsFlagMap.put(cUid, 4);			
					LogUtil.d(TAG, "handlerMsg()-当前同步的插座："+socket);
					byte[] clCmd = CmdUtil.getUdpLoginCmd(cUid, socket.getLocalPassword());
					login(clCmd,socket);
           		}
           	}
		}else if (what == 6) {  //登录插座超时
			// Only devices saved with model 2 get their status updated. The search path itself
			// saves model 1.
			if (SocketModel.getModel(context, cUid) == 2) {
				new WifiDevicesDao(context).updOutletStatus(cUid, 2,MicroSmartApplication.getInstance().getU_id());
			}
			Map<String, Integer> map = wa.getHasRtSockets_map();
			if (map == null) {
				map = new HashMap<String, Integer>();
			}
			// Status 7 marks a login timeout. When the application map was null, this new map is
			// not passed to setHasRtSockets_map.
			map.put(cUid, 7);
			LogUtil.e(TAG, "handlerMsg()-登录[" + cUid + "]插座超时，操作下一个插座");
			// Removed so that a late login reply is ignored until login() adds the listener again
			// for the next device.
			CmdListenerManage.getInstance().removeClListener(this);
			mHandler.sendEmptyMessage(253);
		} 	else if (what == 11) {//读版本表超时
			Map<String, Integer> map = wa.getHasRtSockets_map();
			if (map == null) {
				map = new HashMap<String, Integer>();
			}
			map.put(cUid, 12);
			wa.setHasRtSockets_map(map);
			LogUtil.e(TAG, "读[" + cUid + "]插座返回版本表数据超时，读取下一个插座");
			mHandler.sendEmptyMessage(253);
		} 
		//操作下一个插座
		else if(what==253){
			// Cancels the previous device's pending timers so they cannot fire against the new
			// cUid.
			mHandler.removeMessages(9);
			mHandler.removeMessages(7);
			mHandler.removeMessages(8);
			mHandler.removeMessages(11);
			LogUtil.d(TAG, "handlerMsg()-操作下一个插座");
			WifiDevices nextSocket=getNextSocket();
			// A null result means cUid was the last device in outlets, or was not in the list at
			// all.
			if(nextSocket==null){
				LogUtil.i(TAG,"handlerMsg()-已是最后一个插座，数据同步结束2");
				finish();
			}else{
				if(tablesMap==null){
           			tablesMap=new HashMap<Integer, HashMap<Integer,Integer>>();
           		}else{
           			tablesMap.clear();
           		}
				cUid = nextSocket.getUid();
				// Model 1 makes send() look up the device's LAN IP, and keeps the model-2 branch
				// of the login timeout from running.
				SocketModel.saveModel(context, cUid, 1);
				byte[] clCmd = CmdUtil.getUdpLoginCmd(cUid, nextSocket.getLocalPassword());
				login(clCmd,nextSocket);
			}
		}
	}
	
	/**
	 * 发送查询命令
	 * @param sendType
	 */
	private void send(byte[] buf,int sendType) {
		// Type 0 sends to one host and type 1 broadcasts. Each retries once, after 50 ms, when the
		// first call returns nonzero.
		switch (sendType) {
		case 0:
			String ip = MinaService.tcpHost;
			// Model 1 sends to the IP learned for this UID; any other model sends to the TCP host.
			if (SocketModel.getModel(context, cUid) == 1) {
				ip = MinaService.outletUidToIpMap.get(cUid);
			}
			int ret = MinaService.send(buf, ip);
			if (ret != 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				MinaService.send(buf, ip);
			}
			break;
		case 1:
			if (MinaService.sendBroadcast(buf) != 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				MinaService.sendBroadcast(buf);
			}
			break;
		}
	}
	
	/**
	 * 查询所有插座(udp广播查询)
	 */
	private void queryAllOutletCmd() {
		// 禁用handler队列消息
		mHandler.removeMessages(2);
		// -1 posts message 2 at once, which ends in the "not found" broadcast. Any value other
		// than -1 or 1 only logs and leaves no timer running.
		int wifiFlag = WifiUtil.checkNet(context);// 判断手机网络是否连上
		if (wifiFlag == -1) {
			LogUtil.e(TAG, "连接网络失败");
			mHandler.sendEmptyMessage(2);
		} else if (wifiFlag == 1) {
			WifiDevicesDao outletDao = new WifiDevicesDao(context);
			// Runs before the query so that the database list below matches the updated flags.
			outletDao.updAllOutletNewFlag(MicroSmartApplication.getInstance().getU_id()); // 全局更新标志
			List<WifiDevices> outlets=outletDao.queryAllOutlets(wa.getU_id());
			if (uidsMap == null) {
				uidsMap = new HashMap<String, String>();
			} else {
				uidsMap.clear();
			}
			if (socketsMap == null) {
				socketsMap = new HashMap<String, Socket>();
			} else {
				socketsMap.clear();
			}
			// Known UIDs are collected so YunReceiver can skip devices that are already stored.
			for (int i = 0; i < outlets.size(); i++) {
				uidsMap.put(outlets.get(i).getUid(), outlets.get(i).getUid());
			}
			// Armed before sending, so replies that arrive during the broadcasts already pass the
			// hasMessages(2) check in YunReceiver.
			mHandler.sendEmptyMessageDelayed(2,7500L);
			// 组装udp广播命令
			byte[] qaCmd = CmdUtil.getQueryAllOutletBrodcastCmd();
			// Three broadcasts 200 ms apart, about 0.6 s in total, give lossy UDP more chances to
			// reach every device.
			for (int i = 0; i < 3; i++) {
				LogUtil.d(TAG, "第[" + i + "]次qa");
				send(qaCmd, 1);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			// Re-armed after the sends so the 7.5 s window counts from the last broadcast, unless a
			// reply has already started the sync.
			if (mHandler.hasMessages(2) && socketsMap.isEmpty()) {
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessageDelayed(2,7500L);
			}
			LogUtil.e(TAG, "是否过了qa超时时间： " + mHandler.hasMessages(2));
		} else {
			mHandler.removeMessages(2);
			LogUtil.e(TAG,StringUtil.getStringByStringId(context, R.string.setDevice_tcp_error));
		}
	}
	
	/**
	 * 登录（是指udp刚连上插座，还没有登录云端之前）
	 * @param clCmd
	 * @param wifiDevice
	 */
	private void login(byte[] clCmd,WifiDevices wifiDevice) {
		// Message 5 is never posted by the code here; it is only removed.
		mHandler.removeMessages(5);
		Map<String, Integer> map = wa.getHasRtSockets_map();
		if (map == null) {
			map = new HashMap<String, Integer>();
		}
		// Status 6 marks a login in progress. onLoginDevice writes 6 again when the login fails.
		map.put(cUid, 6);
		wa.setHasRtSockets_map(map);
		CmdListenerManage.getInstance().addClListener(this);
		if (loginAction != null) {
			loginAction.deviceLogin(clCmd, wifiDevice,Constant.search_action);
		}
		// If onLoginDevice does not cancel it within 8 s, message 6 logs the timeout and moves to
		// the next device.
		mHandler.sendEmptyMessageDelayed(6,8000L);
	}
	
	/***************************** 接收广播方法************************************************/
	private class YunReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive()-接收到广播");
			if(mHandler==null){
				LogUtil.e(TAG, "onReceive()-mHandler为空");
				return;
			}else{
				int flag=intent.getIntExtra("flag",-1);
				int event=intent.getIntExtra("event", -1);
				byte[] receData = intent.getByteArrayExtra("receData");
				// Flag 255 carries raw reply bytes. At least 6 bytes are needed before the command
				// letters at indices 4 and 5 can be read.
				if (flag == 255 && receData != null && receData.length >= 6) {
					char cmd1 = (char) (receData[4] & 0xff);
					char cmd2 = (char) (receData[5] & 0xff);
					// 37 bytes cover the model text, which runs 31 bytes from offset 6 and so ends
					// at byte 36. The UID (offset 7) and password (offset 19) both fall inside
					// that range.
					if (cmd1 == 'q' && cmd2 == 'a' && receData.length >= 37) {//探索返回qa
						String uid = StringUtil.bytesToHexString(receData, 7, 12).trim();
						LogUtil.d(TAG, "返回qa结果-[" + uid + "]");
						// 没被超时且是新插座
						if (mHandler.hasMessages(2)&&!uidsMap.containsKey(uid)&&socketsMap.size()==0&&!socketsMap.containsKey(uid)) {
							String localPassword = StringUtil.bytesToHexString(receData, 19, 12).trim();
							String model = StringUtil.bytesToString(receData, 6, 31).trim();
							// The first three characters pick the model; a model shorter than that
							// is used whole.
							String retStr=model.length() >= 3 ? model.substring(0, 3) : model;
							// Only replies that carry the 4-byte time at offsets 37..40 (41 bytes
							// or more) are recorded.
							if(receData.length >= 41){
								String temp = StringUtil.bytesToHexString(receData, 37, 4);
	 				 			// Read as a long, so 8 hex digits such as FFFFFFFF become
	 				 			// 4294967295 without overflowing.
	 				 			long time = Long.parseLong(temp, 16);
								Socket socket = new Socket();
								socket.setUid(uid);
								socket.setPassword(localPassword);
								socket.setModel(model);
								socket.setTime(time);
								socket.setUsername(wa.getU_id());
	 				 			// OLT needs 43 bytes for the status at 41 and the light at 42. A
	 				 			// shorter OLT reply falls to the generic branch and gets -1
	 				 			// values.
	 				 			if(retStr.equals("OLT") && receData.length >= 43){
	 				 				//状态
									int status = receData[41] & 0xff;
									socket.setType("1");
									socket.setStatus(status);
									int lightStatus=receData[42] & 0xff;
									socket.setLightStatus(lightStatus);
								} else {
									if(retStr.equals("IRT")){
										socket.setType("2");
										socket.setStatus(0);
										socket.setLightStatus(-1);
										socket.setApStatus(-1);
									}else{
			 				 			socket.setStatus(-1);
			 				 			socket.setLightStatus(-1);
			 				 			socket.setApStatus(-1);
									}
								}
								socketsMap.put(uid, socket);
								WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(context);
								// Version table 1 is looked up, and the version rows are inserted
								// only when it is missing.
								WifiDevicesVersion outletVersion = outletVersionDao.queryOutletVerionByUidAndTableNo(uid,1, MicroSmartApplication.getInstance().getU_id());
								if (outletVersion == null) {
									//插入对应的设备版本控制表
									outletVersionDao.insYunVersions(uid, MicroSmartApplication.getInstance().getU_id());
								}
								LogUtil.i(TAG, "onReceive()-["+ uid+ "]插座返回了搜索qa结果\n"+ socket);
								SocketModel.saveModel(context, uid,1);  //udp连上插座（发qa命令时）说明肯定是局域网环境，模式都是udp模式
	 				 			outletsFlagMap.clear();
	 				 			outletsFlagMap.put(uid, 4);
	 				 			//删除qa超时这个消息
	 				 			mHandler.removeMessages(2);
	 				 			// Posting 2 now closes the window early. It starts the sync and
	 				 			// makes hasMessages(2) false, so any later reply is rejected.
	 				 			mHandler.sendEmptyMessage(2);
							}
						}else{
	 				 		LogUtil.e(TAG,"onReceive()-qa超时时间外");
	 				 	}
					}
				} else if (flag == 13) {//轮询结果
					// Event 255 records success for cUid and moves on. Event 11, and every other
					// event, is handled as a table-read timeout.
					switch (event) {
				    		case 11:   				//读版本表超时
				    			mHandler.sendEmptyMessage(11);
				        		break;
				    		case 255:				//同步成功
				    			Map<String, Integer> map = wa.getHasRtSockets_map();
				         		if(map == null){
				         			map = new HashMap<String, Integer>();
				         		}
				         		map.put(cUid, 255);
				        		wa.setHasRtSockets_map(map);
				        		mHandler.sendEmptyMessage(253);
				        		break;
				    		default:				//其他结果按读版本表超时处理
				    			mHandler.sendEmptyMessage(11);
				    			break;
					}
				}
			}
		}
    }
	
	/**
	 * 取当前插座之后的下一个插座
	 * @return 下一个插座，没有时为null
	 */
	private WifiDevices getNextSocket(){
		// Scans for cUid and returns the element after it, also setting cUid. For outlets [A,B],
		// cUid A gives B, and cUid B gives null.
		WifiDevices nextSocket=null;
		boolean isEqual=false;
		String nextUid;
		int size=outlets.size();
		for(int i=0;i<size;i++){
			WifiDevices socket=outlets.get(i);
			if(isEqual){
				nextUid=socket.getUid();
				nextSocket=socket;
				cUid=nextUid;
				break;
			}else if(socket.getUid().equals(cUid)){
				isEqual=true;   
    		}
		}
		return nextSocket;
	}
	
	/**
	 * 移除所有消息
	 */
	private void removeAllMsg(){
		// Message 253 is left in the queue, so a pending move to the next device still runs.
		if(mHandler!=null){
			mHandler.removeMessages(2);
			mHandler.removeMessages(5);
			mHandler.removeMessages(6);
			mHandler.removeMessages(7);
			mHandler.removeMessages(8);
			mHandler.removeMessages(11);
			mHandler.removeMessages(9);
		}
	}
	
	/**
	 * Nulls both actions, so a login reply arriving afterwards takes the failure branch in
	 * onLoginDevice. It clears the maps that finish copies first.
	 */
	public void unReceiver(){
		removeAllMsg();
		if(loginAction!=null){
			loginAction.mFinish();
			loginAction=null;
		}
		if(readTablesAction!=null){
			readTablesAction.mFinish();
			readTablesAction=null;
		}
		socketsMap.clear();   //不要刪除
		outletsFlagMap.clear();
		CmdListenerManage.getInstance().removeClListener(this);
        BroadcastUtil.unregisterBroadcast(yunReceiver, context);
 	}
	
	/**
	 *同步结束
	 */
	private void finish(){
		if(mHandler!=null){
			// Copied because unReceiver, which runs below before the posted runnable, clears
			// outletsFlagMap.
			final Map<String, Integer> flags = new HashMap<String, Integer>(outletsFlagMap);
			mHandler.post(new Runnable() {
				public void run() {
					boolean isSearch = false;
					//存放同步失败的插座
					List<String> uids = new ArrayList<String>();  
					Iterator<String> iterator = flags.keySet().iterator();
					while (iterator.hasNext()) { 
						String uid = iterator.next(); 
						int status = flags.get(uid);
						// Each UID with status 255 dismisses the popup and gets its own event-2
						// broadcast. Every other UID is collected for deletion.
						if(status==255){
							isSearch = true;
							PopupWindowUtil.disPopup(popupWindow);
							Intent intent = new Intent(Constant.config_action);
							intent.putExtra("event", 2);
							intent.putExtra("flag", 257);
							intent.putExtra("did", uid);
							BroadcastUtil.sendBroadcast(context,intent);
						}else if(status!=255){
							DeviceStatusManage.getDeviceStatus().remove(uid);
							LogUtil.e(TAG, "finish()-["+uid+"]插座数据同步失败");
							uids.add(uid);
						}
					}
					if(uids.size()>0){
						// Failed devices are deleted together, for the current user only.
						new WifiDevicesDao(context).delSockets(uids, MicroSmartApplication.getInstance().getU_id());
					}
					// With no successful device, the user sees a toast and the same event-1
					// failure broadcast that is sent when nothing was found.
					if (!isSearch) {
						ToastUtil.showToast(context, R.string.queryAllOutlet_fail);
						BroadcastUtil.sendBroadcast(context,1,257, Constant.config_action);
					}
				}
			});	
		}
		unReceiver();
	}

	@Override
	public void onLoginDevice(String uid, int result) {
		// Replies for any UID other than the current one are ignored.
		if (cUid != null && cUid.equals(uid)) {
			CmdListenerManage.getInstance().removeClListener(this);
			// Cancels the 8 s login timeout so that it cannot also post 253.
			mHandler.removeMessages(6);
			Map<String, Integer> map = wa.getHasRtSockets_map();
			if (map == null) {
				map = new HashMap<String, Integer>();
			}
			// Success reads only table 1. The result then comes back as a flag-13 broadcast to
			// YunReceiver.
			if (result == 0&&readTablesAction!=null) {
				LogUtil.i(TAG, "返回登录成功，开始读版本表");
				map.put(uid, 10);
				wa.setHasRtSockets_map(map);
				int[] tableNos={1};
				readTablesAction.read(tableNos, uid,Constant.search_action);
			} else {
				// A failed login, or one after unReceiver has nulled readTablesAction, keeps
				// status 6 and moves on at once.
				map.put(uid, 6);
				wa.setHasRtSockets_map(map);
				mHandler.sendEmptyMessage(253);
			}
		}
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs YunSearch, and
	 * that thread needs a Looper. Each message is handed to a new thread, so handlerMsg runs off
	 * that thread; calls are serialised on this instance's monitor so they do not overlap on the
	 * plain HashMaps. UI work such
	 * as toasts and popups goes back through mHandler.post.
	 */
	private Handler	mHandler=new Handler(){
		public void handleMessage(final Message msg) {
			if (mHandler != null) {
				// Every message posted here is empty, so cmd is null, and handlerMsg does not read
				// it.
				final byte[] cmd = (byte[]) msg.obj;
				final int what = msg.what;
				new Thread() {
					public void run() {
						synchronized (YunSearch.this) {
							handlerMsg(cmd, what);
						}
					}
				}.start();
			}
		};
	};
	
	
}
