/*
 * Groups the callback interfaces through which core actions report results, mostly keyed by device
 * uid; CmdListenerManage holds the registrations, and DeviceStatusKeep and DmAction implement
 * RtFinishListener and REListener. Some nested types extend ICmdListener, which declares no
 * methods, so they can also be held as ICmdListener.
 */
package cc.miterio.wioi.core;

public interface ICmdListener {
	
	public interface QGListener extends ICmdListener{
		public void onQueryDevice(String uid, int result);
	}
	
	public interface CLListener {
		public void onLoginDevice(String uid, int result);
	}
	
	public interface RtFinishListener {
		public void onRtFinish(String uid , int result);
	}
	
	public interface NetChangeListener extends ICmdListener{
		void onNetChange();
	}
	
	public interface DataUpdateListener {
		public void onDataUpdate(String uid, int result);
	}
	
	public interface YunduoStatusChangeListener extends ICmdListener{
		void onYunduoStatusChange(String uid);
	}
	
	public interface IrStatusChangeListener extends ICmdListener{
		void onIrStatusChange(String uid);
	}
	
	public interface SocketStatusChangeListener extends ICmdListener{
		void onSocketStatusChange(String uid, int deviceType, int lineNum);
	}
	
	public interface YunduoDfChangeListener extends ICmdListener{
		void onYunduoDfChangeListener(String uid, byte[] closedFlag, int num);
	}
	
	/**
	 * what is the reconnect tag that DmAction checks, such as "dm", and result the event code.
	 */
	public interface REListener {
		public void onDeviceReconnect(String what, int result);
	}
	
	public interface DNListener {
		
		public void onDeviceNetStatus(String uid, int status);
	}
}
