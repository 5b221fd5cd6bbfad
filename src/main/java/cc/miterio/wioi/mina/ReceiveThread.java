/*
 * Listens for UDP datagrams and routes each one by its command letters to a local broadcast or a
 * DealCmdUtil handler. The constructor starts PorgressThread, which builds proHandler on its own
 * Looper. run() blocks on the socket, copies each packet, and posts the bytes with the sender IP
 * to proHandler. handleMessage then calls progress on that helper thread. The receive loop ends
 * once the application reports exit, and then the helper's Looper is quit.
 */
package cc.miterio.wioi.mina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.DealCmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class ReceiveThread extends Thread {

	private String TAG = "ReceiveThread";

	/**
	 * Written by PorgressThread and read by the receiving thread, hence volatile. It stays null
	 * until the helper's Looper is ready, and packets that arrive before then are logged and
	 * dropped.
	 */
	private volatile Handler proHandler;

	private Context context;

	/**
	 * Static, so each new ReceiveThread replaces the socket for every instance. If it is still
	 * null when run starts, run binds one itself.
	 */
	private static DatagramSocket server = null;// 监听数据
	private MicroSmartApplication wa;
	private WifiDevicesDao outletDao;
	private LocalBroadcastManager localBroadcastManager;

	public ReceiveThread(Context context, DatagramSocket server) {
		this.context = context;
		ReceiveThread.server = server;
		wa = MicroSmartApplication.getInstance();
		outletDao = new WifiDevicesDao(context);
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// Starting the helper here, before run, gives it time to create proHandler before the
		// first packet arrives.
		new PorgressThread().start();
	}

	public void run() {
		LogUtil.d(TAG, "启动了处理数据线程");
		String remoteIp = null;
		byte[] buffer = new byte[1024];
		if (server == null) {
			try {
				// Created unbound so setReuseAddress can be applied before bind. If binding fails
				// the socket is closed and nulled, so the receive loop never runs.
				server = new DatagramSocket(null);
				server.setReuseAddress(true);
				server.bind(new InetSocketAddress(MinaService.udpPort));
			} catch (SocketException e1) {
				e1.printStackTrace();
				if (server != null) {
					server.close();
				}
				server = null;
			}
		}
		// receive blocks, so the exit flag is only seen again after the next packet arrives or
		// receive throws.
		while (server != null && wa != null && (!wa.isExitApp())) {
			LogUtil.d(TAG, "监听数据中...");
			try {
				// The 1024-byte buffer is reused for every packet. A longer datagram is cut to fit
				// it.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				server.receive(packet);
				try {
					InetSocketAddress isa = (InetSocketAddress) packet.getSocketAddress();
					// If this lookup throws, remoteIp keeps the previous packet's address, or null
					// for the first packet.
					remoteIp = isa.getAddress().getHostAddress().trim();
				} catch (Exception e) {

				}
				int len = packet.getLength();
				// A fresh copy is needed because the next receive overwrites buffer while the
				// helper thread may still be reading this message.
				byte[] buf = new byte[len];
				String inputByte = "";
				for (int i = 0; i < len; i++) {
					// Each byte is logged in lowercase hex without padding, e.g. 0x0A and 0xFF
					// become "a,ff,".
					inputByte = inputByte + Integer.toHexString(buffer[i] & 0XFF) + ",";
					buf[i] = buffer[i];
				}
				LogUtil.i(TAG, "接收到十六进制字符串:" + inputByte + " 数据来自IP:" + remoteIp + ",length=" + len);
				// 交给处理线程
				if (proHandler != null) {
					Message msg = proHandler.obtainMessage();
					Bundle bundle = msg.getData();
					bundle.putString("ip", remoteIp);
					bundle.putByteArray("buf", buf);
					msg.setData(bundle);
					proHandler.sendMessage(msg);
				} else {
					LogUtil.e(TAG, "run()-proHandler为空");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Quitting the helper's Looper lets PorgressThread's loop return and that thread finish.
		if (proHandler != null) {
			proHandler.getLooper().quit();
			proHandler = null;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, which is why it
	 * is built after Looper.prepare and inside this thread.
	 */
	private class PorgressThread extends Thread {
		public void run() {
			Looper.prepare();
			proHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					Bundle bundle = msg.getData();
					byte[] buf = bundle.getByteArray("buf");
					String ip = bundle.getString("ip");
					try {
						// Only IndexOutOfBoundsException is caught here. That includes
						// StringIndexOutOfBoundsException from the substring(0, 3) calls in
						// progress when a model string is shorter than three characters.
						progress(buf, ip);
					} catch (IndexOutOfBoundsException e) {
						LogUtil.e(TAG, "handleMessage()-数据长度不足,ip=" + ip);
					}
				};
			};
			Looper.loop();
		}
	}

	/**
	 * 处理udp返回数据
	 * 
	 * @param buf
	 * @param ip
	 */
	private void progress(byte[] buf, String ip) {
		// Six bytes is the minimum, because the second command letter is read at index 5.
		if (buf == null || buf.length < 6) {
			LogUtil.e(TAG, "progress()-数据长度不足");
			return;
		}
		String CMD = StringUtil.bytesToString(buf, 2, 4);
		int len = StringUtil.byte2Int(buf, 2);
		// len is the length the packet declares, read with StringUtil.byte2Int(buf, 2). A packet
		// shorter than it claims is dropped.
		if (len > buf.length) {
			LogUtil.e(TAG, "progress()-数据长度不符,len=" + len + ",length=" + buf.length);
			return;
		}
		// des is the action of the screen currently shown. It is the default target for ss, ge and
		// unknown commands.
		String des = Constant.getCurrentActivityAction(wa.getCurrentActivityFlag()); // 根据当前界面来做处理
		LogUtil.d(TAG, "progress()-CMD=" + CMD + ",des=" + des);

		if (CMD.equals("qa") || CMD.equals("qg")) {// 判断查询所有插座返回指令，与查询指定插座返回指令
			char second = (char) (buf[5] & 0XFF);
			// A reply is skipped when len is 6 or less, or when it is a qg reply of exactly 18.
			// For example, qg with len 18 goes to the else branch, while qa with len 18 is
			// processed.
			if (len > 6 && !(second == 'g' && len == 18)) {// 判断返回结果，0:处理成功
				if ((buf[6]&0XFF) == 0) {
					LogUtil.d(TAG, "progress()-查询所有插座和查询指定插座返回成功结果len="+len);
					String uid = StringUtil.bytesToHexString(buf, 7, 12).trim(); // 返回的uid
					String m = StringUtil.bytesToString(buf, 6, 31).trim().substring(0, 3);// 返回的接口模式
					if (m.equals("SOC") || m.equalsIgnoreCase("OLT") || m.equalsIgnoreCase("IRT") || m.equalsIgnoreCase("RGB")) { // 如果是插座
						// Each successful query reply overwrites the IP stored for that uid, so
						// the map holds the latest sender.
						MinaService.outletUidToIpMap.put(uid, ip.trim()); // 将uid和ip做一个对应关系
						if (second == 'g') {
							DealCmdUtil.dealQGcmd(buf, context); // 处理qg查询指定插座返回的结果
						} else if (second == 'a') {
							LogUtil.d(TAG, "progress()4-des=" + Constant.search_action);
							BroadcastUtil.sendBroadcast(context, 255, Constant.search_action, buf);// 插座
						}
					}
				}
			}else{
				LogUtil.w(TAG, "自己发送的广播");
			}
		} else if (CMD.equals("cl")) {
			DealCmdUtil.dealCLcmd(buf, context);
		} else if (CMD.equals("tm")) {// 时钟指令
			// When a sync type is set the packet goes to sync_clock_action; otherwise it goes to
			// the plain "tm" action.
			if (wa.getSyncType() != 0) {
				LogUtil.d(TAG, "progress()8-des=" + Constant.sync_clock_action);
				BroadcastUtil.sendBroadcast(context, 255, Constant.sync_clock_action, buf);
			} else {
				LogUtil.d(TAG, "progress()9-des=" + des);
				BroadcastUtil.sendBroadcast(context, 255, "tm", buf);
			}
		} else if (CMD.equals("rt")) {// 定时
			des = Constant.readTable;
			BroadcastUtil.sendBroadcast(context, 255, des, buf);
		} else if (CMD.equals("dc") || CMD.equals("sf") || CMD.equals("lc")) { // 插座状态返回指令
			LogUtil.d(TAG, "progress()13-des=" + Constant.socketCtrlAction);
			DealCmdUtil.dealSocketStatuscmd(buf, context, outletDao);
		} else if (CMD.equals("hb")) {// 心跳包返回信息
			LogUtil.d(TAG, "progress()14-des=" + Constant.mina_action);
			BroadcastUtil.sendBroadcast(context, 255, Constant.mina_action, buf);
		} else if (CMD.equals("dn")) {// 登录返回信息
			DealCmdUtil.dealDNcmd(buf, context);
		} else if(CMD.equals("cs")){
			LogUtil.d(TAG, "progress()16-des=" + Constant.sync_clock_action);
			BroadcastUtil.sendBroadcast(context, 255, Constant.sync_clock_action, buf);
		} else if (CMD.equals("cd") ) { // 插座倒计时返回
			LogUtil.d(TAG, "progress()16-des=" + des);
			String rUid = StringUtil.bytesToHexString(buf, 6, 12).trim();
			String socketModel = "";
			// A null or empty model means the countdown reply is not broadcast at all.
			if (outletDao.queryModelByUid(rUid, MicroSmartApplication.getInstance().getU_id()) != null && !"".equalsIgnoreCase(outletDao.queryModelByUid(rUid, MicroSmartApplication.getInstance().getU_id()))) {
				socketModel = outletDao.queryModelByUid(rUid, MicroSmartApplication.getInstance().getU_id()).trim();
			}
			if (socketModel != null && !"".equals(socketModel)) {
				socketModel = socketModel.substring(0, 3);
				if ("SOC".equalsIgnoreCase(socketModel) || "OLT".equalsIgnoreCase(socketModel)) {
					// SOC and OLT replies go to cd_action unless the current screen's action is
					// Constant.timmingList, which keeps des.
					if (des != Constant.timmingList) {
						des = Constant.cd_action;
					}
					BroadcastUtil.sendBroadcast(context, 255, des, buf);
				} else if ("RGB".equalsIgnoreCase(socketModel)) { // 云朵
					LogUtil.e(TAG, "RGB");
					BroadcastUtil.sendBroadcast(context, 255, Constant.yunduoCountdown_action, buf);
				}
			}

		} else if (CMD.equals("ns")) {

			// An RGB model sends a config_action intent with value "yunduo". When the current
			// activity flag is 7, the raw packet is also sent to config_action, so both can fire.
			String m = StringUtil.bytesToString(buf, 6, 18).trim().substring(0, 3);
			LogUtil.d(TAG, "progress()16-des=" + des);
			if (m.equalsIgnoreCase("RGB")) {
				Intent intent = new Intent(Constant.config_action);
				intent.putExtra("value", "yunduo");
				BroadcastUtil.sendBroadcast(context, intent);
			}
			if (wa.getCurrentActivityFlag() == 7) {
				BroadcastUtil.sendBroadcast(context, 255, Constant.config_action, buf);
			}
		} else if (CMD.equals("md")) {
			LogUtil.e(TAG, "MD");
			BroadcastUtil.sendBroadcast(context, 255, "md", buf);
			// An md reply is delivered to both the "md" action and modifyyunduo_action.
			BroadcastUtil.sendBroadcast(context, 255, Constant.modifyyunduo_action, buf);
		} else if (CMD.equals("ls")) {
			BroadcastUtil.sendBroadcast(context, 255, "ls", buf);
		} else {
			if (CMD.equals("ic")) {
				BroadcastUtil.sendBroadcast(context, 255, "ic", buf);
			} else if (CMD.equals("us")) {
				BroadcastUtil.sendBroadcast(context, 255, "us", buf);
			} else if (CMD.equals("ss")) { 
				BroadcastUtil.sendBroadcast(context, 255, des, buf);
			}
			else if (CMD.equals("ge")) {
				BroadcastUtil.sendBroadcast(context, 255, des, buf);
			}
			else if (CMD.equals("ua")){
				// A ua reply goes to both the device and the IR device update actions.
				BroadcastUtil.sendBroadcast(context, 255, Constant.updatedevice_action, buf);
				BroadcastUtil.sendBroadcast(context, 255, Constant.updateIrdevice_action, buf);
			}else if (CMD.equals("dm")){
				LogUtil.e(TAG, "RGB");
				BroadcastUtil.sendBroadcast(context, 255, "dm", buf);
			}else if (CMD.equals("to")) {
				LogUtil.e(TAG, "progress()17-cmd=" + CMD);
				BroadcastUtil.sendBroadcast(context, 255, "to", buf);
			}else if(CMD.equals("df")){
				DealCmdUtil.dealYunduoDfcmd(buf, context);
			}else {
				LogUtil.e(TAG, "progress()17-cmd=" + CMD);
				// Any command not matched above goes to the current screen's action.
				BroadcastUtil.sendBroadcast(context, 255, des, buf);// 其他
			}
		}
	}

}
