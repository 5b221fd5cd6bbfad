package cc.miterio.wioi.camera.bo;

import java.io.Serializable;

/**
 * A camera of the user (a row of table camera). Serializable: screens pass it as the Intent extra "camera".
 * state is the connection state (see MicroSmartApplication.getStatemap), -1 when unknown.
 */
public class Camera implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String username;
	private String name;
	private String did;
	private String user;
	private String pwd;
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
