/*
 * Opens the app's single SQLite database, whose name and version come from DataBase, builds the
 * full schema on first creation and migrates older schemas in onUpgrade. Callers get one shared
 * helper from getInstance, then take handles from getReadDB or getWriteDB, which wait briefly
 * while the calling thread holds the database lock; closeDB closes the shared helper. onCreate and
 * onUpgrade must stay in step so fresh and upgraded installs end with the same tables.
 */
package cc.miterio.wioi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cc.miterio.wioi.util.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Shared helper handed out by getInstance; it is created on the first call and never reset,
     * not even by closeDB.
     */
    private static DBHelper mInstance;
    private static String TAG = "DBHelder";
    /**
     * Incremented on every getInstance call and not decremented in this class.
     */
    private static int connectCount=0;//连接
    public static String LOCK = "lock";//获取锁
    /**
     * Reads name and version from DataBase at construction, so DataBase setters only affect
     * helpers built after they run. The constructor is public, so a helper made here is separate
     * from the shared one.
     */
    public DBHelper(Context context) {
        super(context, DataBase.getDbName(), null, DataBase.getDbVersion());
        this.context = context;
    }
    /**
     * Synchronized on the class, so two concurrent first calls cannot create two helpers. The
     * first caller's context is the one kept; later calls ignore theirs and return the same
     * object.
     */
    public static synchronized DBHelper getInstance(Context context){
    	if(mInstance==null){
    		mInstance=new DBHelper(context);
    	}
    	connectCount=connectCount+1;
    	return mInstance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
	Log.e(TAG, "onCreate()-创建数据库表");
	Log.e(TAG, DataBase.getDbName());
	// 创建用户信息表
	db.execSQL("create table if not exists userinformation ("
		+ " id integer primary key autoincrement, "
		+ "loginname text ,  u_id text , " + " uOtherName text , "
		+ " phomenumber text, password text, isgesturepd text, gesturepassword text, birthday text, sex integer, datetime text);");
	// The m_ tables use a separate autoincrement temp key, so their id column may repeat across
	// rows.
	db.execSQL("create table if not exists  m_channel_type( temp integer primary key autoincrement, "
		+ " id integer , " + "  name text );");
	db.execSQL("create table if not exists m_ft_type(temp integer primary key autoincrement, id integer , "
		+ " name text );");
	db.execSQL("create table if not exists m_equ(temp integer primary key autoincrement, id text , "
		+ " name text );");
	db.execSQL("create table if not exists wifiDevicesVersion (tableNo integer, "
		+ "tableVersion integer, username text ,uid text );");
	db.execSQL("create table if not exists power (w integer, "
		+ "time integer, uid text );");
	// timmingNo has no declared type, which gives it no type affinity in SQLite, so values are
	// stored exactly as given.
	db.execSQL("create table if not exists timming (timmingNo ,"
		+ "name text ,"
		+ "username text ,"
		+ "value integer ,year integer ,month integer ,day integer ,hour integer "
		+ ",minute integer ," + "second integer ,week integer, "
		+ "uid text, utype integer,stype integer,offFlag integer );");
	// wifiDevices has no primary key or unique constraint, so keeping one row per uid is left to
	// the code that writes it. The declared type long matches no SQLite keyword, so the time
	// column gets numeric affinity.
	db.execSQL("create table if not exists  wifiDevices (uid text  , "
		+ "uNo integer ," 
		+ "username text ,"
		+ "name text ,"
		+ "type text ," + " model text, " + "icon integer ,"
		+ "versionID text ," + "hardwVersion integer ,firmwareVersion integer, "
		+ "netfirmwareVersion text ," + "staticServerPort integer ,"
		+ "staticServerIP text ," + "domainServerPort integer ,"
		+ "domainName text ," + "localStaticIP text ,"
		+ "localGateway text ," + "localNetMask text ,"
		+ "DHCPmode integer ," + "discoverMode integer, "
		+ "timeZoneSet integer, " + "timeZone integer, "
		+ "localPassword text, " + "remotePassword text ,"
		+ "udpIp text,  " + "udpPort integer,  "
		+ "time long,  " + "status integer,  "
		+ "newFlag integer,  " + "countdownType integer, "
		+ "command integer, " + "second integer, "
		 + "lightStatus integer, "
		+ "apStatus integer);"); // ap工作模式
	db.execSQL("create table if not exists countdown (uid text  not null , "
		+ "username text ," + "operation integer, " + "command integer ,"
		+ "second integer, " + "startTime long " + ");");
	// The camera tables that follow all link their rows through a did text column, and each
	// declares it not null.
	db.execSQL("create table if not exists camera (id integer primary key autoincrement, "
		+ "username text ,"
		+ "name text not null,did text not null,user text ,pwd text );");
	db.execSQL("create table if not exists cameravidpic(id integer primary key autoincrement, "
		+ "did text not null,"
		+ " filepath text not null,"
		+ " username text ,"
		+ "createtime text not null, type text not null );");
	db.execSQL("create table if not exists alarmlog(id integer primary key autoincrement, "
		+ "did text not null,"
		+ " username text ,"
		+ "content text not null, createtime text not null );");
	db.execSQL("create table if not exists firstpic(id integer primary key autoincrement,did text not null, "
		+ "username text ," 
		+ "filepath text not null );");
	db.execSQL("create table if not exists present(id integer primary key autoincrement,did text not null, "
		+ "username text ," + "position text not null, "
		+ " filepath text not null );");
	// ir_device keeps both an autoincrement id and a text uuid; upgraded databases fill uuid from
	// id.
	db.execSQL("create table if not exists ir_device(id integer primary key autoincrement,uuid text ,"
		+"name text not null, type text ,"
		+ "e_id text , b_id text , b_name text, t_id text , t_name text , username text ,isVibrator text);");
	db.execSQL("create table if not exists ir_code(ir_remote_id text not null, "
		+ "ir_no text , ir_value text , isDefine integer ," + "username text);");
	db.execSQL("create table if not exists ir_tv_sup(id integer primary key autoincrement,ir_device_id text not null, "
		+ "area_id text , area_name text, sup_id text , sup_name text , username text);");
	db.execSQL("create table if not exists ir_channel_no(id integer primary key autoincrement,ir_device_id text not null, "
		+ "channel_id text , channel_no text ,channel_name text , channel_img_src text ,seq_no integer "
		+ ", is_love text ,is_shortcut text ,pitch_on integer ,username text);");
	db.execSQL("create table if not exists ir_clock_timming(temp integer primary key autoincrement,ir_device_id text not null, "
		+ "programName text , programTag text ,clockTime text , cname text ,imgUrl text ,channel text );");
	// model and temp at the end are the two columns that version 2 added to ir_timming.
	db.execSQL("create table if not exists ir_timming (timmingNo ,name text ,username text "
		+ ",year integer ,month integer ,day integer ,hour integer ," +
			"minute integer ," + "second integer ,week integer, " +
					 "uid text, utype integer," +
					 "channel_id integer,programId text," +
					 " model integer,temp integer );");
	/* 创建数据库的时候添加关于自定义表 */
	db.execSQL("create table if not exists ir_defined (id integer primary key autoincrement ,ir_device_id text ," +
		"name text ,remote text ,username text);");
	
	db.execSQL("create table if not exists air_short_oper(ir_remote_id text not null, "
		+ "shor_cold_temp_one integer ,shor_cold_temp_two integer ,shor_hot_temp_one integer ," +
				"shor_hot_temp_two integer ,username text);");
	db.execSQL("create table if not exists rgb_time(rgbTimeNo integer ,timeNo integer ,"
		+ "status  integer ,cluSters text ,commandIdentifierField integer ,playload text ,uid text ,username text);");
	db.execSQL("create table if not exists music_radio_time(musicRadioTimeNo integer ,timeNo integer ,"
		+ "status  integer ,type  integer ,linkLength integer ,ringLink text ,ringName text ,uid text ,username text);");
	db.execSQL("create table if not exists device_status(rgbNo integer ,cluSters text ," +
			"frameControlField  integer ,commandIdentifierField  integer ,playload text ," +
			"second integer ,volume integer ,currentType integer ,currentOrder integer ,cycleMode integer ," +
			"linkType integer ,ringName text ,lastMusicName text ,uid text ,username text);");
	//同步model表
	db.execSQL("create table if not exists yun_model(modelNo integer ,modelType integer ," +
			"cycleMode  integer ,second integer ,cluSters text ," +
			"commandIdentifierField  integer ,playload text ,uid text ,username text);");
	//音乐本地电台表
	db.execSQL("create table if not exists radio_list(id integer primary key autoincrement ,broadcast text," +
			"url text,isOften integer,indexNo integer,isDefine integer);");
	db.execSQL("create table if not exists radio_child(id integer primary key autoincrement ,radio_id integer,username text,hits integer);");
	db.execSQL("create table if not exists yun_set (modelNo integer ,open integer,daymode integer,nightmode integer,time integer,startaudio integer,dlna integer,ap integer,ssid text,username text,uid text);");
	//音乐版本
	db.execSQL("create table if not exists yunmusic_version(type integer,version integer,username text,uid text);");
	//操作表
	db.execSQL("create table if not exists operation (device_id text ,number integer ,username text);");
	
    }

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Steps are cumulative: a database at version 1 runs both blocks, and one at version 2 runs
	// only the second. Each alter table add fails if the column already exists, so a block must
	// run only for databases whose version predates it.
	LogUtil.d(TAG, "onUpgrade()-数据库升级");
	// Swaps in a writable handle when the one given is read-only, since every step below changes
	// schema or data.
	if (db.isReadOnly()) {
	    db = getWritableDatabase();
	}
	// All upgrade statements share one transaction and become permanent only after
	// setTransactionSuccessful and endTransaction run at the end.
	db.beginTransaction();

	// 第一次升级
	if (oldVersion < 2) {
		db.execSQL("create table if not exists ir_defined (id integer primary key autoincrement ,ir_device_id text ," +
				"name text ,remote text ,username text);");
		db.execSQL(" alter table ir_timming add model integer ");
		db.execSQL(" alter table ir_timming add temp integer ");
	}

	// 第二次升级
	if (oldVersion < 3) {
	    db.execSQL(" alter table ir_channel_no add is_shortcut text ");
	    db.execSQL(" alter table ir_channel_no add pitch_on integer ");
	    db.execSQL(" alter table ir_device add uuid text ");
	    db.execSQL(" alter table timming add stype integer  ");
	    /* 数据库版本已经改变，对ir_device表的uuid字段赋值id */
		db.execSQL(" update ir_device set uuid=id");
		// Example: channel rows with id 1 to 6 get is_shortcut equal to their id, so id 4 gets 4;
		// the next statement sets rows with id 7 and above to 0.
		db.execSQL(" update ir_channel_no set is_shortcut=id where id<7");
		db.execSQL(" update ir_channel_no set is_shortcut=0 where id>6");
		// Every existing channel is marked with pitch_on set to 1.
		db.execSQL(" update ir_channel_no set pitch_on=1");
		
		// These repeat the onCreate definitions; if not exists lets them run even if a table is
		// already present.
		db.execSQL("create table if not exists air_short_oper(ir_remote_id text not null, "
			+ "shor_cold_temp_one integer ," +
					"shor_cold_temp_two integer ,shor_hot_temp_one integer ,shor_hot_temp_two integer ," +
					"username text);");
		db.execSQL("create table if not exists rgb_time(rgbTimeNo integer ,timeNo integer ,"
				+ "status  integer ,cluSters text ,commandIdentifierField integer ,playload text ,uid text ,username text);");
		db.execSQL("create table if not exists music_radio_time(musicRadioTimeNo integer ,timeNo integer ,"
			+ "status  integer ,type  integer ,linkLength integer ,ringLink text ,ringName text ,uid text ,username text);");
		db.execSQL("create table if not exists device_status(rgbNo integer ,cluSters text ," +
			"frameControlField  integer ,commandIdentifierField  integer ,playload text ," +
			"second integer ,volume integer ,currentType integer ,currentOrder integer ,cycleMode integer ," +
			"linkType integer ,ringName text ,lastMusicName text ,uid text ,username text);");
		db.execSQL("create table if not exists yun_model(modelNo integer ,modelType integer ," +
				"cycleMode  integer ,second integer ,cluSters text ," +
				"commandIdentifierField  integer ,playload text ,uid text ,username text);");
		db.execSQL("create table if not exists radio_list(id integer primary key autoincrement ,broadcast text," +
					"url text,isOften integer,indexNo integer,isDefine integer);");
		db.execSQL("create table if not exists radio_child(id integer primary key autoincrement ,radio_id integer,username text,hits integer);");
		db.execSQL("create table if not exists yun_set (modelNo integer ,open integer,daymode integer,nightmode integer,time integer,startaudio integer,dlna integer,ap integer,ssid text,username text,uid text);");
		db.execSQL("create table if not exists yunmusic_version(type integer,version integer,username text,uid text);");
		db.execSQL("create table if not exists operation (device_id text ,number integer ,username text);");
	}
	db.setTransactionSuccessful();
	db.endTransaction();
    }
    /**
     * Synchronized on the helper, so getReadDB and getWriteDB calls on one helper run one at a
     * time. If the current thread holds the database lock, it polls up to 50 times, 20 ms apart
     * (about one second at most), then returns the handle whether or not the lock was released.
     * Exceptions are printed, and null is returned if no handle was obtained.
     */
    public synchronized SQLiteDatabase getReadDB() {
	LogUtil.d(TAG, "getReadDB()");
	SQLiteDatabase db = null;
	try {
	    db = getReadableDatabase();
	    if (db.isDbLockedByCurrentThread()) {
		LogUtil.e(TAG, "getReadDB()-数据库被block");
		for (int i = 0; i < 50; i++) {
		    try {
			// An interrupt only ends the current sleep early, and the loop keeps counting.
			Thread.sleep(20);
		    } catch (InterruptedException e) {
		    }
		    // Logs the elapsed wait; for example, the third pass (i = 2) logs (2 + 1) * 20 = 60
		    // ms.
		    LogUtil.w(TAG, "getReadDB()-休眠了[" + (i + 1) * 20 + "]ms");
		    if (!db.isDbLockedByCurrentThread()) {
			LogUtil.i(TAG, "getReadDB()-数据库已解锁");
			break;
		    }
		}
	    }
	} catch (SQLiteException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return db;
    }
    /**
     * Follows the same wait-and-return steps as getReadDB but uses getWritableDatabase, which may
     * run onCreate or onUpgrade when it first opens the file.
     */
    public synchronized SQLiteDatabase getWriteDB() {
	LogUtil.d(TAG, "getWriteDB()");
	SQLiteDatabase db = null;
	try {
	    db = getWritableDatabase();
	    if (db.isDbLockedByCurrentThread()) {
		LogUtil.e(TAG, "getWriteDB()-数据库被block");
		for (int i = 0; i < 50; i++) {
		    try {
			Thread.sleep(20);
		    } catch (InterruptedException e) {
		    }
		    LogUtil.w(TAG, "getWriteDB()-休眠了[" + (i + 1) * 20 + "]ms");
		    if (!db.isDbLockedByCurrentThread()) {
			LogUtil.i(TAG, "getWriteDB()-数据库已解锁");
			break;
		    }
		}
	    }
	} catch (SQLiteException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return db;
    }
    /**
     * Closes the shared helper rather than the one it is called on. mInstance stays set, so
     * getInstance keeps returning this helper, and SQLiteOpenHelper reopens the database on the
     * next get call.
     */
    public synchronized void closeDB(){
    	if(mInstance!=null)
    	mInstance.close();
    }
}
