package cc.miterio.wioi.util;

import java.util.LinkedList;

/**
 * A thread-safe first-in first-out queue of chunks (camera audio on its way to the
 * {@link AudioPlayer}). When it holds more than {@link #MAX_CHUNKS} the oldest chunks are dropped,
 * so a slow reader never lets it grow without bound.
 */
public class CustomBuffer {

	/** Most chunks kept (about 10 s of 40 ms audio chunks). */
	public static final int MAX_CHUNKS = 256;

	private final LinkedList<CustomBufferData> list = new LinkedList<CustomBufferData>();

	/** Appends a chunk; chunks without a header or data are ignored. */
	public synchronized boolean addData(CustomBufferData data) {
		if (data == null || data.head == null || data.data == null) {
			return false;
		}
		list.addLast(data);
		while (list.size() > MAX_CHUNKS) {
			list.removeFirst();
		}
		notifyAll();
		return true;
	}

	/** Removes and returns the oldest chunk, or null when empty. */
	public synchronized CustomBufferData RemoveData() {
		return list.isEmpty() ? null : list.removeFirst();
	}

	/** Waits up to timeoutMs for a chunk; returns it or null. */
	public synchronized CustomBufferData RemoveData(long timeoutMs) {
		if (list.isEmpty() && timeoutMs > 0) {
			try {
				wait(timeoutMs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return RemoveData();
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized void ClearAll() {
		list.clear();
	}
}
