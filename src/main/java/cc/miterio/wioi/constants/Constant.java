/*
 * Holds shared numeric codes for connection results, message types, timeouts, intervals and screen
 * or service identifiers, plus server paths, full addresses and action name strings.
 * getCurrentActivityAction is the one method; it turns one of these numeric codes into its action
 * string by walking an if-else chain, and yields null when no branch matches. The static final
 * int, long and boolean fields are compile-time constants, so javac copies their values into every
 * class that reads them, and changing one means recompiling those classes. Most String fields are
 * not final, so any code can reassign them, and every later read sees the new value.
 */
package cc.miterio.wioi.constants;

import android.util.Log;

public class Constant {

	/**
	 * Because this and SyncClockEnable are final and true, a branch in another class that tests
	 * them is settled at compile time, and flipping either one only takes effect after the callers
	 * are recompiled.
	 */
	public static final boolean MTEST = true;

	public static final boolean SyncClockEnable = true;

	/**
	 * Together with the refresh codes below, these fill the run 100 to 111 with no value repeated
	 * inside it.
	 */
	public static final int CONNECTION_SUCCESS = 100;

	public static final int CONNECTION_FAILURE = 101;

	public static final int CONNECTION_TIMEOUT = 102;

	/**
	 * The L suffix is required: the value is larger than Integer.MAX_VALUE (2147483647), so
	 * without it the literal would not compile, and any sum with an int is carried out in long
	 * arithmetic.
	 */
	public static final long ADD_SYNC_CLOCK = 2208988800L;

	/**
	 * These nine codes cross three prefixes (RGB, TIME, MUSIC) with three suffixes, but in a
	 * different order per prefix, so no fixed offset links them: song is 104, 107 and 110 (steps
	 * of 3), while story is 103 for RGB but 108 for TIME.
	 */
	public static final int RGB_STORY_REFRESH = 103;
	public static final int RGB_SONG_REFRESH = 104;
	public static final int RGB_SLEEP_REFRESH = 105;
	public static final int TIME_SLEEP_REFRESH = 106;
	public static final int TIME_SONG_REFRESH = 107;
	public static final int TIME_STORY_REFRESH = 108;
	public static final int MUSIC_SLEEP_REFRESH = 109;
	public static final int MUSIC_SONG_REFRESH = 110;
	public static final int MUSIC_STORY_REFRESH = 111;

	/** 计时器最大计时的时长:10分钟 */
	public static final long TIMING_MAX = 10;

	/** 与服务交互的信息类型 */
	public static final int LOGINMSG = 12;// 标识登录
	public static final int CHECK_PACKETS_LOSE_MSG = 18;// 标识检测丢包，即发送读取开关状态的命令
	public static final int TCPCONNECTSERVERMSG = 16;// 标识TCP登录
	public static final int CONNECTSERVERSUCCESS = 19;// 表示成功的登录成功了一次
	public static final int TCPCONNECTSERVERTIMEOUTMSG = 17;// 标识TCP登录超时测试r
	public static final int LOGINTIMEOUTMSG = 13;// 标识登录超时
	public static final int REREAD_TABLE_MSG = 14;
	public static final int READ_TABLES_TIMEOUT_MSG = 15;// 标识读表超时
	public static final int TIMEOUT_MSG = 21;
	public static final int READ_VERSION_TABLE_TIMEOUT_MSG = 22;// 标识读固件版本表超时
	public static final int RESENT_MSG = 20;// 标识发送
	public static final int QUERYOUTLETMSG = 10;
	public static final int QUERYOUTLETTIMEOUTMSG = 11;
	public static final int CD_ACTION = 11;

	/**
	 * With CD_ACTION at 11, these are the codes 11 to 13 that getCurrentActivityAction maps to
	 * cd_action, offline and readTable.
	 */
	public final static int OFFLINE = 12;
	public final static int READTABLE = 13;

	/**
	 * The interval is shorter than its timeout here: 2000 against 3000.
	 */
	public final static int QUERYOUTLETTIME = 2000;
	public final static int QUERYOUTLETTIMEOUT = 3000;

	/** 启动服务的命名 */
	public static final int MINA = 254;

	/** 交互的消息类型 */
	public static final int MINASERVICE = 255;
	/**
	 * Of the codes 254 to 259, getCurrentActivityAction maps every one except DATASYNCHRONIZATION
	 * (259), which gets null and an error log.
	 */
	public static final int LOGIN = 256;
	public static final int SEARCH = 257;
	public static final int RECONNECT = 258;
	public static final int DATASYNCHRONIZATION = 259;

	/** 本地定时表的操作类型 */
	public static final int ACTION_TM = 260;// 添加定时
	/**
	 * 260 to 263 continue straight on from the message codes above; getCurrentActivityAction
	 * handles none of them, so passing one returns null.
	 */
	public static final int ACTION_US = 261;// 修改定时
	public static final int ACTION_CS = 262;// 删除定时
	public static final int ACTION_TO = 263;// 开关定时

	/** 应用的Activity */
	public static final int LOADACTIVITY = 1;// LoadActivity
	/**
	 * Among the codes 1 to 27 in this block, getCurrentActivityAction maps all of them except
	 * IRAIRTEST (16).
	 */
	public static final int SOCKETACTIVITY = 2;

	public static final int DEVICEMANAGERFRAGMENT = 24;// DeviceMangerFragment

	public static final int POWERACTIVITY = 3;// PowerActivity
	public static final int TIMMINGLISTACTIVITY = 4;// TimmingListActivity
	public static final int MOREACTIVITY = 5;// MoreActivity
	public static final int TIMMINGOPERACTIVITY = 26;
	public static final int BASEACTIVITY = 6;// BaseActivity
	public static final int SMARTCONFIGACTIVITY = 7;// SmartConfigActivity
	public static final int IRSMARTCONFIGACTIVITY = 14;// IRSmartConfigActivity
	public static final int SYNCCLOCK = 8;
	public static final int MODIFYDEVICEACTIVITY = 9;// ModifyDeviceActivity
	public static final int COUNTDOWNACTIVITY = 10;// CountDownActivity
	public static final int IRLEARNNINGAir = 15;// 学习键位
	public static final int IRAIRTEST = 16;// 测试键值是否正确
	public static final int IRAIRCONTROLACTIVITY = 17;// 遥控板
	public static final int INFRAREDEDITACTIVITY = 18;// 遥控板编辑
	public static final int IRLEARNNINGTv = 19;// TVIRStudyActivity 学习键位，点击编辑
												// 自定义遥控
	public static final int REMOTECONTROLACTIVITY = 20;// 遥控盒子
	/** 空气插座固件升级 */
	public static final int SOCKETFIRMWAREUPDATE = 22;// SocketFirmwareUpdate
														// 空气插座固件更新
	/** 插座密码修改界面 */
	public static final int MODIFYSOCKETPWDACTIVITY = 23;// ModifySocketPwdActivity

	/** 电能统计直方图界面 */
	public static final int ElECTRICITYSTATISTICSACTIVITY = 21;

	/** TV OR TVboxcontrol2 遥控盒子 */
	public static final int TVORTVBOXCONTROLACTIVITY = 25;
	/** 引导界面 **/
	public static final int GUIDEACTIVITY = 27;

	/**
	 * In 264 to 271, getCurrentActivityAction has no branch for YUNDUOSTATUSREFRESH (267) or
	 * RADIOPLAY (271); both return null.
	 */
	public static final int YUNDUOTIMMINGSETACTIVITY = 264;// YUNDUOTIMMINGSETACTIVITY
	public static final int YUNDUOSLEEPSETACTIVITY = 265;// YUNDUOSLEEPSETACTIVITY
	public static final int YUNDUOCHILDSETACTIVITY = 266;// YUNDUOCHILDSETACTIVITY

	public static final int YUNDUOSTATUSREFRESH = 267;// 云朵状态刷新
	public static final int RGBCONTROLACTIVITY = 268;// RGBCONTROLACTIVITY
	public static final int MUSICPLAYERACTIVITY = 269;

	public static final int RADIOPLAYACTIVITY = 270;
	public static final int RADIOPLAY = 271;

	/** 交互的消息类型 */
	public final static int RECONNECT_SUCCESS = 1000;
	/**
	 * 1000 and above lies clear of every code from 1 to 271 used by getCurrentActivityAction.
	 */
	public final static int RECONNECT_FAIL = 1001;
	public final static int RECONNECT_OFFLINE = 1002;

	/** 修改倒计时的ForResult请求 */
	public final static int DMACTION = 1009;// 设置设备名称
	public final static int DMACTION_TIMEOUT = 1010;
	public final static int QGACTION = 1007;// 设置群组
	public final static int QGACTION_TIMEOUT = 1008;
	public final static int CDACTION = 1013;// 重复
	public final static int CDACTION_TIMEOUT = 1012;

	public final static int CLACTION = 1014;// 重复
	public final static int CLACTION_TIMEOUT = 1015;
	public final static int DFACTION = 1011;// 设置默认值
	public final static int DFACTION_TIMEOUT = 1014;
	public final static int MDACTION = 1012;// 在命名修改时超时
	public final static int MDACTION_TIMEOUT = 1015;

	/** 倒计时更新的时间 */
	public final static int COUNTDOWN_TRIGGERING = 1003;// 定时一次一小时的倒计时触发
	public final static int COUNTDOWN_NORMAL = 1004;// 定时一次一小时的一般倒计时
	public final static int IRACTION = 1005;
	public final static int IRACTION_TIMEOUT = 1006;
	public final static int RECONNECT_TIMEOUT = 1011;

	/** 登陆超时时间 */
	public static final int LOGINTIMEOUT_TCP = 5000;
	/**
	 * In each TCP/UDP pair in these blocks the TCP value is the larger one: login 5000 against
	 * 3000, read table 8000 against 5000.
	 */
	public static final int LOGINTIMEOUT_UDP = 3000;
	/** 表操作超时时间 */
	public static final int TABLEOPERATIONTIMEOUT_TCP = 5000;
	public static final int TABLEOPERATIONTIMEOUT_UDP = 3000;
	/** 读表超时时间 */
	public static final int READTABLETIMEOUT_TCP = 8000;
	public static final int READTABLETIMEOUT_UDP = 5000;
	/** 超时时间 */
	public static final int TIMEOUT_TIME_TCP = 5000;
	public static final int TIMEOUT_TIME_UDP = 3000;
	/** TCP连接服务器超时时间 */
	public static final int TCPCONNECTSERVERTIMEOUT = 6000;
	/** 设备更新超时时间 */
	public static final int DEVICEUPDATETIMEOUT_UPD = 4000;

	/** 时间间隔 */
	public static final int TABLEOPERATIONTIME_TCP = 3000;
	/**
	 * Each interval is shorter than its matching timeout above, for example LOGINTIME_UDP 2000
	 * against LOGINTIMEOUT_UDP 3000, TABLEOPERATIONTIME_UDP 1000 against 3000, and
	 * TCPCONNECTSERVICETIME 3000 against TCPCONNECTSERVERTIMEOUT 6000.
	 */
	public static final int TABLEOPERATIONTIME_UDP = 1000;
	public static final int LOGINTIME_TCP = 3000;
	public static final int LOGINTIME_UDP = 2000;
	public static final int RESENT_TIME_TCP = 3000;
	public static final int RESENT_TIME_UDP = 2000;
	public static final int TCPCONNECTSERVICETIME = 3000;
	public static final int DEVICEUPDATETIME_UPD = 2000;
	/** 丢包率检测的时间间隔 */
	public static final int CHECKPACKETSTIME_TCP = 4000;
	public static final int CHECKPACKETSTIME_UDP = 2000;

	/**
	 * Starts as a one-space string rather than an empty one, so isEmpty() on the initial value
	 * returns false.
	 */
	public static String FILE_NAME = " ";

	/**
	 * WEB has no trailing slash and each relative path below begins with one, so plain
	 * concatenation gives a single separator; the version and update values further down are
	 * complete addresses on their own.
	 */
	public static String WEB = "http://api.vendor.example:8888";
	/** 云朵分享控制URL */
	public static String SHARE_CONTROL = "/irUpload/remoteRed";

	/** user_id URL **/
	public static String LOGIN_URL = "/mUser/loginAuthen";// 登录
	public static String LOGIN_FRONTIA = "/mUser/loginFrontia";// 登录
	public static String REGISTER_PHONE_CAPTCHA = "/mUser/registerPhoneCaptcha";// 注册验证码
	public static String REGISTER_PHONE = "/mUser/registerPhone";// 注册
	public static String RECOVER_PHONE_CAPTCHA = "/mUser/recoverPhoneCaptcha";// 找回验证码
	public static String RECOVER_PHONE = "/mUser/recoverPhone";// 找回密码
	public static String GET_USER_INFO = "/mUser/getUserInfo";// 获取用户信息
	public static String SAVE_USER_INFO = "/mUser/updataUserInfo";// 编辑用户信息
	public static String BIND_PHONE_CAPTCHA = "/mUser/bindPhoneCaptcha";// 绑定手机获取验证码
	public static String BIND_PHONE = "/mUser/bindPhone";// 绑定手机
	public static String UPDATA_PHONE_CAPTCHA = "/mUser/updataPhoneCaptcha";// 修改手机获取验证码
	public static String UPDATA_PHONE = "/mUser/updataPhone";// 修改手机
	public static String ALTER_PASSWORD = "/mUser/alterPassword";// 修改密码

	/** 错误日志文件提交 */
	public static String ERROR_LOG_POST_URL = "/errorLogUpload/errorUpLoad";

	/** 数据备份与还原URL **/
	public static String BACKUPS = "/cloudBack/cloudbackup";// 备份
	public static String REDUCTION = "/cloudBack/clouddownload";// 还原
	public static String DATA_CREATEDATE = "/cloudBack/getHomeCloudBackup";// 获取备份日期

	/** 意见反馈 **/
	public static String SUBMITOPINION = "/opinionFeedback/submitOpinion";

	/** 软件版本信息请求地址 */
	public static String APK_VERSION_URL = "http://update.vendor.example/software/android/wioi2.xml";
	/** 空气插座硬件版本信息请求地址 */
	public static String HARDWARE_VERSION_ULR = "http://update.vendor.example/software/embed/olc001.html";

	/** 红外硬件版本信息请求地址 */
	public static String IR_HARDWARE_VERSION_ULR = "http://update.vendor.example/software/embed/irt001.html";
	/** 云朵硬件版本信息请求地址 */
	public static String YUNDUO_VERSION_ULR = "http://update.vendor.example/software/embed/rgb001.html";

	/** 默认更新包 */
	public static String DEFAULT_FTP_URL = "sda1";

	/** used to determine the client is or not debug mode */
	public static boolean isDebug = true;

	public static boolean isSaveWifoPwd = false;

	/**
	 * Computed once, when the Constant class is first initialized, not on each read; the integer
	 * division truncates, so 12,345,678 ms becomes 12345. It is not final, so code can overwrite
	 * it with a newer value.
	 */
	public static long REFRESH_COUNTDOWN_TIME = System.currentTimeMillis() / 1000;

	/* Action */
	/** 结束应用 */
	public static final int exitApp = -1;

	/* 插座 */
	public static String SOCKET = "socket";
	public static String YUNDUO = "yunduo";

	/**
	 * Only some of these strings come back from getCurrentActivityAction; others, such as
	 * netChangeAction, have no numeric code mapped to them there.
	 */
	public static String loadAction = "LoadActivity";
	public static String socketCtrlAction = "socketCtrlActivity";
	public static String guideAction = "guideActivity";
	public static String netChangeAction = "NetChangeAction";
	public static String powerAction = "PowerActivity";
	public static String deviceManagerFragmentAction = "DeviceMangerFragment";
	public static String timmingAction = "TimmingActivity";
	public static String timmingList = "timmingList";
	public static String programSetAction = "programSetAction";
	public static String airTimmingSetAction = "airTimmingSetAction";
	public static String programInfoSetAction = "programInfoSetAction";
	public static String moreAction = "MoreActivity";
	public static String baseAction = "BaseActivity";
	public static String config_action = "SmartConfigActivity";
	public static String ir_config_action = "IRSmartConfigActivity";
	public static String ir_air_learnning_action = "InfraredActivity";
	public static String irAirShortCut = "AirShortCut";
	public static String irAirCtrlAction = "AirCtrlAction";
	public static String irTvOrTvBoxContentCtrlAction = "TvOrTvBoxContentCtrlAction";
	public static String irTvOrTvBoxChannelCtrlAction = "TvOrTvBoxChannelCtrlAction";
	public static String irTvOrTvBoxLikeCtrlAction = "TvOrTvBoxLikeCtrlAction";
	public static String irTvOrTvBoxProgramManagerCtrlAction = "TvOrTvBoxProgramManagerCtrlAction";
	public static String irProgramInfoCtrlAction = "ProgramInfoCtrlAction";
	public static String dmCtrlAction = "dmCtrlAction";
	/**
	 * Holds the same text as radioControl_action, which getCurrentActivityAction returns for
	 * RADIOPLAYACTIVITY, so equals() cannot tell the two apart.
	 */
	public static String radioCtrlAction = "radioControl_action";// RadioOnlineActivity's replies, on the action it listens on
	public static String cdCtrlAction = "cdCtrlAction";

	public static String irForecastCtrlAction = "ForecastCtrlAction";
	public static String irTvLearnningAction = "TVIRStudyActivity";
	public static String irCtrlAction = "IRCtrlAction";
	public static String upDateSocketFirmwareAction = "SocketFirmwareUpdate";
	public static String electricityStatisticsAction = "ElectricityquantityActivity";
	/**
	 * This is the value for code MINASERVICE (255), while mina_action belongs to MINA (254).
	 */
	public static String service_action = "com.orvibo.service";
	public static String mina_action = "MinaService";
	public static String login_action = "Login";
	public static String sync_clock_action = "SyncClock";
	public static String search_action = "Search";
	public static String reconnect_action = "Reconnect";
	public static String connect_action = "connect";
	public static String modifydevice_action = "ModifyDeviceActivity";
	public static String modifyyunduo_action = "ModifyYunDuoActivity";
	public static String testdevice_action = "testdevice_action";
	public static String updatedevice_action = "updatedevice_action";
	public static String updateIrdevice_action = "updateIrdevice_action";
	public static String deviceStatusKeep_action = "deviceStatusKeep_action";
	public static String irtimming_action = "irtimming_action";
	public static String modifySocketPwd_action = "ModifySocketPwdActivity";
	public static String countdown_action = "CountDownActivity";
	public static String cd_action = "CountDownAction";
	public static String offline = "offline";
	public static String readTable = "readTable";
	public static String infraRedEdit_action = "InfraRedEditActivity";
	public static String irControl_action = "irControl";
	public static String remoteControlModel_match_action = "remoteControlModelMatch";

	public static String yunduoTimmingSet_action = "yunduoTimmingSet_action";
	public static String yunduoCountdown_action = "yunduoCountdown_action";
	public static String yunduoTimmingListActivity = "yunduoTimmingListActivity";
	public static String yunduoSet_action = "yunduoSet_action";
	public static String yunduoWifiSet_action = "yunduoWifiSet_action";
	public static String yunduoWireStatus_action = "yunduoWireStatus_action";
	public static String yunduoNightModel_action = "yunduoNightModel_action";
	public static String yunduoSetRGBActivity = "yunduoSetRGBActivity";
	public static String WifiFunctionActivity = "WifiFunctionActivity";
	public static String EditWifiPassActivity = "EditWifiPassActivity";
	public static String yunduoSleepSet_action = "yunduoSleepSet_action";
	public static String yunduoChildSet_action = "yunduoChildSet_action";

	public static String rgbControl_action = "rgbControl_action";
	public static String musicControl_action = "musicControl_action";
	public static String radioControl_action = "radioControl_action";

	/**
	 * Compares the argument with one known code per branch, top to bottom, and keeps the action
	 * string of the first match. For example, 270 gives "radioControl_action", while 16 gives null
	 * and an error log. It reads the static String fields at call time, so a field reassigned
	 * earlier returns its new value. Callers must handle null.
	 */
	public static String getCurrentActivityAction(int currentActivity) {
		// Starting at null is what makes an unmatched code fall through to a null result.
		String ret = null;
		if (currentActivity == Constant.LOADACTIVITY) {
			ret = loadAction;
		} else if (currentActivity == Constant.SOCKETACTIVITY) {
			ret = socketCtrlAction;
		} else if (currentActivity == Constant.POWERACTIVITY) {
			ret = powerAction;
		} else if (currentActivity == DEVICEMANAGERFRAGMENT) {
			ret = deviceManagerFragmentAction;
		} else if (currentActivity == Constant.TIMMINGLISTACTIVITY) {
			ret = timmingList;
		} else if (currentActivity == Constant.MOREACTIVITY) {
			ret = moreAction;
		} else if (currentActivity == Constant.MINASERVICE) {
			ret = service_action;
		} else if (currentActivity == Constant.BASEACTIVITY) {
			ret = baseAction;
		} else if (currentActivity == Constant.SMARTCONFIGACTIVITY) {
			ret = config_action;
		} else if (currentActivity == Constant.IRSMARTCONFIGACTIVITY) {
			ret = ir_config_action;
		} else if (currentActivity == Constant.IRLEARNNINGAir) {
			ret = ir_air_learnning_action;
		} else if (currentActivity == Constant.IRLEARNNINGTv) {
			ret = irTvLearnningAction;
		} else if (currentActivity == Constant.IRAIRCONTROLACTIVITY) {
			ret = irAirCtrlAction;
		} else if (currentActivity == Constant.TVORTVBOXCONTROLACTIVITY) {
			ret = irTvOrTvBoxContentCtrlAction;
		} else if (currentActivity == Constant.REMOTECONTROLACTIVITY) {
			ret = irCtrlAction;
		} else if (currentActivity == Constant.SOCKETFIRMWAREUPDATE) {
			ret = upDateSocketFirmwareAction;
		} else if (currentActivity == Constant.MINA) {
			ret = mina_action;
		} else if (currentActivity == Constant.LOGIN) {
			ret = login_action;
		} else if (currentActivity == Constant.SYNCCLOCK) {
			ret = sync_clock_action;
		} else if (currentActivity == Constant.SEARCH) {
			ret = search_action;
		} else if (currentActivity == Constant.RECONNECT) {
			ret = reconnect_action;
		} else if (currentActivity == Constant.MODIFYDEVICEACTIVITY) {
			ret = modifydevice_action;
		} else if (currentActivity == Constant.MODIFYSOCKETPWDACTIVITY) {
			ret = modifySocketPwd_action;
		} else if (currentActivity == Constant.COUNTDOWNACTIVITY) {
			ret = countdown_action;
		} else if (currentActivity == Constant.CD_ACTION) {
			ret = cd_action;
		} else if (currentActivity == Constant.OFFLINE) {
			ret = offline;
		} else if (currentActivity == Constant.READTABLE) {
			ret = readTable;
		} else if (currentActivity == Constant.INFRAREDEDITACTIVITY) {
			ret = infraRedEdit_action;
		} else if (currentActivity == Constant.ElECTRICITYSTATISTICSACTIVITY) {
			ret = electricityStatisticsAction;
		} else if (currentActivity == Constant.TIMMINGOPERACTIVITY) {
			ret = timmingAction;
		} else if (currentActivity == Constant.GUIDEACTIVITY) {
			ret = guideAction;
		} else if (currentActivity == Constant.YUNDUOTIMMINGSETACTIVITY) {
			ret = yunduoTimmingSet_action;
		} else if (currentActivity == Constant.RGBCONTROLACTIVITY) {
			ret = rgbControl_action;
		} else if (currentActivity == Constant.MUSICPLAYERACTIVITY) {
			ret = musicControl_action;
		}  else if (currentActivity == Constant.RADIOPLAYACTIVITY) {
		    ret = radioControl_action;
		} else if (currentActivity == Constant.YUNDUOSLEEPSETACTIVITY) {
			ret = yunduoSleepSet_action;
		} else if (currentActivity == Constant.YUNDUOCHILDSETACTIVITY) {
			ret = yunduoChildSet_action;
		} else {
			// Logs at error level with the method name as tag and the unmatched value appended,
			// for example 259 for DATASYNCHRONIZATION; ret stays null.
			Log.e("getCurrentActivityAction()","找不到currentActivity=" + currentActivity);
		}
		return ret;
	}

}
