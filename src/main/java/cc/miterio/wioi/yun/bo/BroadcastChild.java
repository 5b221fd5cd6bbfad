/*
 * Plain holder of a favourite's id, station id, owner and play count, with no checks in its
 * setters; being Serializable, it can be passed in an intent extra.
 */
package cc.miterio.wioi.yun.bo;

import java.io.Serializable;

/**
 * A user's favourite station with its play count: one row of table radio_child.
 */
public class BroadcastChild implements Serializable {
	/**
	 * A fixed version id keeps Java serialization matching while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int radio_id;
	private String username;
	private int hits;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRadio_id() {
		return radio_id;
	}

	public void setRadio_id(int radio_id) {
		this.radio_id = radio_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}
}
