/*
 * Plain holder for one alarm log entry, with a getter and setter per field and no checks.
 * AlarmLogAdapter reads camName, content and createtime for display and shows null as empty text.
 */
package cc.miterio.wioi.camera.bo;

/**
 * An alarm reported by a camera (a row of table alarmlog); camName is filled for display only.
 */
public class AlarmLogBean {

	private int id;
	private String did;
	private String username;
	private String content;
	/**
	 * Kept as text and shown as it is, without parsing.
	 */
	private String createtime;
	private String camName;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCamName() {
		return camName;
	}

	public void setCamName(String camName) {
		this.camName = camName;
	}

}
