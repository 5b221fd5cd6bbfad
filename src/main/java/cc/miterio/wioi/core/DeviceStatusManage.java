/*
 * Keeps two static maps from string keys to integer values, one returned by getDeviceStatus and
 * one by getNightStatus; callers get the shared maps themselves, and getInstance lazily creates
 * one instance.
 */
package cc.miterio.wioi.core;

import java.util.HashMap;
import java.util.Map;

public class DeviceStatusManage {
	private static  DeviceStatusManage instance;
	private static  Map<String, Integer> statusMap=new HashMap<String, Integer>();
	private static  Map<String, Integer> nightMap=new HashMap<String, Integer>();
	
	public synchronized static Map<String, Integer> getDeviceStatus(){
		return statusMap;
	}
	public synchronized static  Map<String, Integer> getNightStatus(){
		return nightMap;
	}
	public final synchronized static DeviceStatusManage getInstance(){
		if (instance==null) {
			instance=new DeviceStatusManage();
		}
		return instance;
	}
}
