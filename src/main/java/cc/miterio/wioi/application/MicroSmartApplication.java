/*
 * Keeps app-wide state in one Application object that screens read and write through plain getters
 * and setters: the user id, device state maps, current table, camera and remote-control
 * selections, and progress flags. onCreate stores this object as the shared instance, builds the
 * LockPatternUtils that getLockPatternUtils returns, and installs a crash handler that writes .cr
 * files for SendErrorLog to upload later. verify checks whether this package owns the top task
 * and, if so, opens the gesture unlock screen. onTerminate stops MinaService.
 */
package cc.miterio.wioi.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.miterio.wioi.activity.CrashActivity;
import cc.miterio.wioi.activity.UnlockGesturePasswordActivity;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.bo.ProviderChannelJsonItem;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.LockPatternUtils;
import cc.miterio.wioi.wifioutlet.bo.Table;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroSmartApplication extends Application {


    public static boolean NATIVECALLERINIT = false;


    private static MicroSmartApplication instance;
    public boolean isBindingIr = false;
    /**
     * 记录响应的数组
     */
    public int[] groupStatus = new int[3];
    public boolean isShowControlBasedActivity = false;
    /**
     * SharedPreferences 文件名
     */
    private String FILE_NAME = Constant.FILE_NAME;
    /**
     * 用户uid
     */
    private String u_id;

    /**
     * 设备状态 map
     */
    private Map<String, Integer> statemap = new HashMap<String, Integer>();
    private int inputType;
    /**
     * 操作同步标识
     */
    private int syncType;
    /**
     * session
     */
    private int sessionId;
    /**
     * 动作
     */
    private int currentAciton;
    /**
     * 记录界面
     */
    private int currentActivityFlag;
    /**
     * 当前表编号
     */
    private int currentTableNo;
    /**
     * 当前表内容
     */
    private Table currentTable;
    private int netStatus;

    private boolean isLoading;


    private int showUpdate = 0;

    public DBTvProvider tvProvider;
    private int updateUser = 0;
    public DBUserRemoteControl nowUsercontrol;
    public DBUserRemoteControl remoteControl;
    public List<ProviderChannelJsonItem> providerChannels;

    public DBUserRemoteControl getNowUsercontrol() {
        return nowUsercontrol;
    }

    public void setNowUsercontrol(DBUserRemoteControl nowUsercontrol) {
        this.nowUsercontrol = nowUsercontrol;
    }


    private WifiDevices wifiDevices;
    /**
     * 是否分享过来的摄像机
     */
    private boolean isShare;
    /**
     * 摄像机did
     */
    private String cameraDid;
    /**
     * camera对象
     */
    private Camera camera;
    /**
     * 退出app
     */
    private boolean exitApp;

    public WifiDevices getWifiDevices() {
        return wifiDevices;
    }

    public void setWifiDevices(WifiDevices wifiDevices) {
        this.wifiDevices = wifiDevices;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public String getCameraDid() {
        return cameraDid;
    }

    public void setCameraDid(String cameraDid) {
        this.cameraDid = cameraDid;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public Map<String, Integer> getStatemap() {
        return statemap;
    }

    public void setStatemap(Map<String, Integer> statemap) {
        this.statemap = statemap;
    }

    /**
     * Returns the cached user id. When the id is null or empty, it reads key "u_id" from the
     * FILE_NAME preferences, with empty as the default. An empty stored value is not remembered as
     * loaded, so every call rereads the preferences until a non-empty id is set or stored.
     */
    public String getU_id() {
        if (u_id == null || "".equals(u_id)) {
            sharedPreferences = this.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            String usernameContent = sharedPreferences.getString("u_id",
                    "");
            u_id = usernameContent;
        }
        return u_id;
    }

    /**
     * Sets only the in-memory id and writes nothing to the preferences, so after a restart getU_id
     * returns whatever is stored under "u_id".
     */
    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    private SharedPreferences sharedPreferences;
    /**
     * Null until setHasRtSockets_map is called, because the field has no initializer.
     */
    private Map<String, Integer> hasRtSockets_map;


    public static boolean isEnter;


    private LockPatternUtils mLockPatternUtils;

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    /**
     * Returns the object stored by onCreate. If instance is still null when this is called, it
     * builds a new object with new and keeps that one instead.
     */
    public static MicroSmartApplication getInstance() {
        if (instance == null) {
            instance = new MicroSmartApplication();
        }
        return instance;
    }


    /**
     * Asks ActivityManager for the single most recent task and compares the package of its top
     * activity with this package; an empty package name counts as not foreground. get(0) requires
     * the returned list to have at least one entry.
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

        String currentPackageName = cn.getPackageName();

        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(this.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Opens UnlockGesturePasswordActivity only when isRunningForeground is true; in the background
     * the call does nothing.
     */
    public void verify() {
        // 应用在前台时进入手势密码验证
        boolean isTopRunning = isRunningForeground(this
                .getApplicationContext());
        if (isTopRunning) {
            Intent intent = new Intent(this.getApplicationContext(),
                    UnlockGesturePasswordActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an application
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }


    public int getCurrentAciton() {
        return currentAciton;
    }

    public int getCurrentActivityFlag() {
        return currentActivityFlag;
    }

    public int getCurrentTableNo() {
        return currentTableNo;
    }

    public Map<String, Integer> getHasRtSockets_map() {
        return hasRtSockets_map;
    }

    public int getInputType() {
        return inputType;
    }

    public int getNetStatus() {
        return netStatus;
    }


    public int getSessionId() {
        return sessionId;
    }

    public int getSyncType() {
        return syncType;
    }


    public boolean isExitApp() {
        return exitApp;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops MinaService together with the application object.
        this.stopService(new Intent(this, MinaService.class));
    }

    public void setCurrentAciton(int currentAciton) {
        this.currentAciton = currentAciton;
    }


    public void setCurrentActivityFlag(int currentActivityFlag) {
        this.currentActivityFlag = currentActivityFlag;
    }

    public void setCurrentTableNo(int currentTableNo) {
        this.currentTableNo = currentTableNo;
    }


    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }


    public void setHasRtSockets_map(Map<String, Integer> hasRtSockets_map) {
        this.hasRtSockets_map = hasRtSockets_map;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }


    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getInstance returns this framework-created object.
        instance = this;
        // Built once here, so getLockPatternUtils returns null until onCreate has run.
        mLockPatternUtils = new LockPatternUtils(this);
        // An uncaught error leaves its stack trace as a .cr file in the files folder (SendErrorLog
        // uploads those) and opens CrashActivity; this process ends, so it starts in a new one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // Each crash gets its own file, named by the current time in milliseconds plus
                    // .cr, the extension SendErrorLog filters on. There, names of the same length
                    // sort oldest first.
                    PrintWriter log = new PrintWriter(new File(getFilesDir(), System.currentTimeMillis() + ".cr"));
                    ex.printStackTrace(log);
                    log.close();
                } catch (IOException e) {
                }
                // Runs whether or not the log was written, since a failed file open is swallowed
                // above.
                startActivity(new Intent(MicroSmartApplication.this, CrashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Ending the process here means the previously installed default handler never
                // runs for this error.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public Table getCurrentTable() {
        return currentTable;
    }

    public void setCurrentTable(Table currentTable) {
        this.currentTable = currentTable;
    }

    public int getShowUpdate() {
        return showUpdate;
    }

    public void setShowUpdate(int showUpdate) {
        this.showUpdate = showUpdate;
    }


    public int getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(int updateUser) {
        this.updateUser = updateUser;
    }
    private int lifeType;

    public int getLifeType() {
        return lifeType;
    }

    public void setLifeType(int lifeType) {
        this.lifeType = lifeType;
    }
}
