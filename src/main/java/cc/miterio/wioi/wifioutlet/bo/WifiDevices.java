/*
 * Holds every stored field of one device as plain properties: identity (uid, uNo, name, type,
 * model), firmware versions, server and LAN settings, passwords, the last-seen LAN address and
 * port, and live state such as status, light and AP state. Each accessor only reads or writes its
 * field with no checks, so strings stay null and numbers 0 until set; a new object has type null
 * rather than any of the listed kinds.
 */
package cc.miterio.wioi.wifioutlet.bo;

import java.io.Serializable;

/**
 * A stored device (socket, IR transponder or Yunduo): one row of table wifiDevices.
 * Serializable because screens pass it as an Intent extra.
 */
public class WifiDevices implements Serializable {
	/**
	 * A fixed value keeps objects passed between screens readable after fields are added; fields
	 * missing from the stream come back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;	// device id, 12 bytes as hex
	private int uNo;
	private String username;	// owner's u_id
	private String name;
	private String type;	// "1" socket, "2" IR transponder, "3" Yunduo
	private String model;	// "OLT", "SOC", "IRT", "RGB"...
	private int icon;
	private String versionID;
	private String hardwVersion;	// integer column, kept as text for display
	private String firmwareVersion;	// integer column, kept as text for display
	private String netfirmwareVersion;
	/**
	 * Server settings come in address and port pairs, staticServerIP with staticServerPort and
	 * domainName with domainServerPort; each half has its own setter, so one can be set without
	 * the other.
	 */
	private int staticServerPort;
	private String staticServerIP;
	private int domainServerPort;
	private String domainName;
	/**
	 * LAN settings are kept as text exactly as given, with no check of address format.
	 */
	private String localStaticIP;
	private String localGateway;
	private String localNetMask;
	private int DHCPmode;
	/**
	 * Plain ints with no range check; each stays 0 until set.
	 */
	private int discoverMode;
	private int timeZoneSet;
	private int timeZone;
	/**
	 * Both passwords are stored as given; toString leaves them out.
	 */
	private String localPassword;
	private String remotePassword;
	private String udpIp;	// LAN address last seen
	/**
	 * Goes with udpIp; 0 until a search reply sets it.
	 */
	private int udpPort;
	private long time;
	/**
	 * status, lightStatus and apStatus have the same names and int types as in Socket, so a search
	 * result can be copied across field by field.
	 */
	private int status;
	private int newFlag;
	/**
	 * countdownType, command and second are plain ints with no range check, each 0 on a new
	 * object.
	 */
	private int countdownType;
	private int command;
	private int second;
	private int lightStatus;
	private int apStatus;

	/** Selection mark used by list screens; not stored. */
	public boolean isSelected;

	/**
	 * Getters return the field as it is, so callers must allow for null strings on an object that
	 * was never filled.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getuNo() {
		return uNo;
	}

	public void setuNo(int uNo) {
		this.uNo = uNo;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getVersionID() {
		return versionID;
	}

	public void setVersionID(String versionID) {
		this.versionID = versionID;
	}

	public String getHardwVersion() {
		return hardwVersion;
	}

	public void setHardwVersion(String hardwVersion) {
		this.hardwVersion = hardwVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getNetfirmwareVersion() {
		return netfirmwareVersion;
	}

	public void setNetfirmwareVersion(String netfirmwareVersion) {
		this.netfirmwareVersion = netfirmwareVersion;
	}

	public int getStaticServerPort() {
		return staticServerPort;
	}

	public void setStaticServerPort(int staticServerPort) {
		this.staticServerPort = staticServerPort;
	}

	public String getStaticServerIP() {
		return staticServerIP;
	}

	public void setStaticServerIP(String staticServerIP) {
		this.staticServerIP = staticServerIP;
	}

	public int getDomainServerPort() {
		return domainServerPort;
	}

	public void setDomainServerPort(int domainServerPort) {
		this.domainServerPort = domainServerPort;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getLocalStaticIP() {
		return localStaticIP;
	}

	public void setLocalStaticIP(String localStaticIP) {
		this.localStaticIP = localStaticIP;
	}

	public String getLocalGateway() {
		return localGateway;
	}

	public void setLocalGateway(String localGateway) {
		this.localGateway = localGateway;
	}

	public String getLocalNetMask() {
		return localNetMask;
	}

	public void setLocalNetMask(String localNetMask) {
		this.localNetMask = localNetMask;
	}

	public int getDHCPmode() {
		return DHCPmode;
	}

	public void setDHCPmode(int DHCPmode) {
		this.DHCPmode = DHCPmode;
	}

	public int getDiscoverMode() {
		return discoverMode;
	}

	public void setDiscoverMode(int discoverMode) {
		this.discoverMode = discoverMode;
	}

	public int getTimeZoneSet() {
		return timeZoneSet;
	}

	public void setTimeZoneSet(int timeZoneSet) {
		this.timeZoneSet = timeZoneSet;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public String getLocalPassword() {
		return localPassword;
	}

	public void setLocalPassword(String localPassword) {
		this.localPassword = localPassword;
	}

	public String getRemotePassword() {
		return remotePassword;
	}

	public void setRemotePassword(String remotePassword) {
		this.remotePassword = remotePassword;
	}

	public String getUdpIp() {
		return udpIp;
	}

	public void setUdpIp(String udpIp) {
		this.udpIp = udpIp;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}

	public int getCountdownType() {
		return countdownType;
	}

	public void setCountdownType(int countdownType) {
		this.countdownType = countdownType;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getLightStatus() {
		return lightStatus;
	}

	public void setLightStatus(int lightStatus) {
		this.lightStatus = lightStatus;
	}

	public int getApStatus() {
		return apStatus;
	}

	public void setApStatus(int apStatus) {
		this.apStatus = apStatus;
	}
	@Override
	public String toString() {
		// Prints identity, owner, last LAN address and state only; passwords, server and network
		// settings are left out, and a new object prints "uid=null, name=null" with status 0.
		return "WifiDevices [uid=" + uid + ", name=" + name + ", type=" + type + ", model=" + model
				+ ", username=" + username + ", udpIp=" + udpIp + ", status=" + status
				+ ", lightStatus=" + lightStatus + ", apStatus=" + apStatus + ", time=" + time + "]";
	}
}
