/*
 * Holds nine static copy-on-write listener lists, one per listener kind. The singleton's add and
 * remove methods edit them, and the static getters hand out the same live lists for callers to
 * walk. Because the lists are static, the instance and the getters share one state, and a listener
 * stays registered until it is removed.
 */
package cc.miterio.wioi.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the listeners that reply handlers (DealCmdUtil, actions, MinaService) call. Lists are
 * copy-on-write because worker threads walk them while screens add and remove; adding twice keeps
 * one entry and removing null is ignored.
 */
public class CmdListenerManage {
	/**
	 * Created lazily by getInstance; it holds no state of its own, since every list is static.
	 */
	private static CmdListenerManage instance;

	/**
	 * The getters return these same list objects, so a caller that changes a returned list changes
	 * the registry directly.
	 */
	private static final List<ICmdListener.CLListener> clListeners = new CopyOnWriteArrayList<ICmdListener.CLListener>();
	private static final List<ICmdListener.QGListener> qgListeners = new CopyOnWriteArrayList<ICmdListener.QGListener>();
	private static final List<ICmdListener.DNListener> dnListeners = new CopyOnWriteArrayList<ICmdListener.DNListener>();
	private static final List<ICmdListener.NetChangeListener> netChangeListeners = new CopyOnWriteArrayList<ICmdListener.NetChangeListener>();
	private static final List<ICmdListener.DataUpdateListener> dataUpdateListeners = new CopyOnWriteArrayList<ICmdListener.DataUpdateListener>();
	private static final List<ICmdListener.SocketStatusChangeListener> socketChangeListeners = new CopyOnWriteArrayList<ICmdListener.SocketStatusChangeListener>();
	private static final List<ICmdListener.YunduoDfChangeListener> yunduoDfChangeListeners = new CopyOnWriteArrayList<ICmdListener.YunduoDfChangeListener>();
	private static final List<ICmdListener.REListener> reListeners = new CopyOnWriteArrayList<ICmdListener.REListener>();
	private static final List<ICmdListener.RtFinishListener> rtFinishListeners = new CopyOnWriteArrayList<ICmdListener.RtFinishListener>();

	/**
	 * Synchronized so that two threads calling at first use still share one instance; later calls
	 * return the stored one.
	 */
	public static synchronized CmdListenerManage getInstance() {
		if (instance == null) {
			instance = new CmdListenerManage();
		}
		return instance;
	}

	/**
	 * Presence is tested with equals, which for a listener without an override means the same
	 * object; null never enters a list, so code walking a list needs no null check.
	 */
	private static <T> void add(List<T> list, T l) {
		if (l != null && !list.contains(l)) {
			list.add(l);
		}
	}

	/**
	 * Removing an absent listener leaves the list unchanged; each successful change copies the
	 * backing array, so a walk already in progress keeps seeing the old contents.
	 */
	private static <T> void remove(List<T> list, T l) {
		if (l != null) {
			list.remove(l);
		}
	}

	public void addClListener(ICmdListener.CLListener l) {
		add(clListeners, l);
	}

	public void removeClListener(ICmdListener.CLListener l) {
		remove(clListeners, l);
	}

	public void addQgListener(ICmdListener.QGListener l) {
		add(qgListeners, l);
	}

	public void removeQgListener(ICmdListener.QGListener l) {
		remove(qgListeners, l);
	}

	public void addDnListener(ICmdListener.DNListener l) {
		add(dnListeners, l);
	}

	public void removeDnListener(ICmdListener.DNListener l) {
		remove(dnListeners, l);
	}

	public void addNetChangeListener(ICmdListener.NetChangeListener l) {
		add(netChangeListeners, l);
	}

	public void removeNetChangeListener(ICmdListener.NetChangeListener l) {
		remove(netChangeListeners, l);
	}

	public void addDataUpdateListener(ICmdListener.DataUpdateListener l) {
		add(dataUpdateListeners, l);
	}

	public void removeDataUpdateListener(ICmdListener.DataUpdateListener l) {
		remove(dataUpdateListeners, l);
	}

	public void addSocketChangeListener(ICmdListener.SocketStatusChangeListener l) {
		add(socketChangeListeners, l);
	}

	public void removeSocketChangeListener(ICmdListener.SocketStatusChangeListener l) {
		remove(socketChangeListeners, l);
	}

	public void addYunduoDfChangeListener(ICmdListener.YunduoDfChangeListener l) {
		add(yunduoDfChangeListeners, l);
	}

	public void removeYunduoDfChangeListener(ICmdListener.YunduoDfChangeListener l) {
		remove(yunduoDfChangeListeners, l);
	}

	public void addReListener(ICmdListener.REListener l) {
		add(reListeners, l);
	}

	public void removeReListener(ICmdListener.REListener l) {
		remove(reListeners, l);
	}

	/**
	 * Same null and duplicate rules as the other add methods.
	 */
	public void addRtFinishListener(ICmdListener.RtFinishListener l) {
		add(rtFinishListeners, l);
	}

	/**
	 * A for-each over a returned list walks a snapshot taken when its iterator is created, so
	 * listeners added or removed during a dispatch take effect from the next walk.
	 */
	public static List<ICmdListener.CLListener> getCllister() {
		return clListeners;
	}

	public static List<ICmdListener.QGListener> getQGlister() {
		return qgListeners;
	}

	public static List<ICmdListener.DNListener> getDnlister() {
		return dnListeners;
	}

	public static List<ICmdListener.NetChangeListener> getNetChangeListener() {
		return netChangeListeners;
	}

	public static List<ICmdListener.DataUpdateListener> getDataUpdateListener() {
		return dataUpdateListeners;
	}

	public static List<ICmdListener.SocketStatusChangeListener> getSocketChangelister() {
		return socketChangeListeners;
	}

	public static List<ICmdListener.YunduoDfChangeListener> getYunduoDfChangeListener() {
		return yunduoDfChangeListeners;
	}

	public static List<ICmdListener.REListener> getReListener() {
		return reListeners;
	}

	public static List<ICmdListener.RtFinishListener> getRtFinishListener() {
		return rtFinishListeners;
	}
}
