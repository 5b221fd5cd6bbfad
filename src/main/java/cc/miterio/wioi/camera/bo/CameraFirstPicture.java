/*
 * Plain mutable record of four fields (an int id and strings did, username, filepath), each read
 * and written only through its getter and setter, with no checks on the values.
 */
package cc.miterio.wioi.camera.bo;

/**
 * The thumbnail of a camera's last view (a row of table firstpic).
 */
public class CameraFirstPicture {

	/**
	 * Stays 0 until setId is called, so a newly built object reports id 0.
	 */
	private int id;
	private String did;
	private String username;
	private String filepath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

}
