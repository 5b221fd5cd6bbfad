package cc.miterio.wioi.wifioutlet.bo;

import java.io.Serializable;

/**
 * An account that logged in on this phone: one row of table userinformation.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginname;
	private String u_id;
	private String uOtherName;	// nick name
	private String phonenumber;	// column phomenumber
	private String password;	// AES text
	private String isgesturespd;	// column isgesturepd, "true" when a gesture password is set
	private String gesturepassword;	// AES text of the pattern
	private int sex;

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getuOtherName() {
		return uOtherName;
	}

	public void setuOtherName(String uOtherName) {
		this.uOtherName = uOtherName;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsgesturespd() {
		return isgesturespd;
	}

	public void setIsgesturespd(String isgesturespd) {
		this.isgesturespd = isgesturespd;
	}

	public String getGesturepassword() {
		return gesturepassword;
	}

	public void setGesturepassword(String gesturepassword) {
		this.gesturepassword = gesturepassword;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
