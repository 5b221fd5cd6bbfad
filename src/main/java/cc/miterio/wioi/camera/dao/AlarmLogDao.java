/*
 * Stores and reads camera alarm messages in the alarmlog table through a DBHelper created per
 * instance. insAlarmLog first loads the current user's messages with the list form of
 * queryAllAlarmLog, rejects a repeated createtime, and only then inserts. The Cursor form of
 * queryAllAlarmLog hands matching rows to the caller unread, and delAlarmLog removes rows that
 * match did, createtime and username.
 */
package cc.miterio.wioi.camera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.AlarmLogBean;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmLogDao {

	/**
	 * Every method uses this helper, asking it for a database handle on each call instead of
	 * keeping one.
	 */
	private DBHelper helper;
	private final String TAG = "AlarmLogDao";
	public AlarmLogDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	******************************************************************************
	* <p>
	* Description:添加告警消息<br>
	* </p>
	*
	* @param AlarmLogBean alarmLog
	* @return int
	******************************************************************************
	*/
	public int insAlarmLog(AlarmLogBean alarmLog) {
		// The duplicate check uses the logged-in user taken from the application, not the username
		// stored on alarmLog, so only that user's rows are compared.
		List<AlarmLogBean> alarmLogs = queryAllAlarmLog(MicroSmartApplication.getInstance().getU_id());
		// Result codes are 0 for inserted, 1 for an insert that failed or threw, and 2 when a
		// message with the same createtime already exists. The value starts at 1 so that an
		// exception from insert leaves the failure code.
		int result = 1;
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean flag=false;
		for(int i=0;i<alarmLogs.size();i++){
			// Matching is by exact string equality of createtime alone, with content and did not
			// compared, so two alarms from different cameras with the same createtime count as
			// one.
			if(alarmLogs.get(i).getCreatetime().equals(alarmLog.getCreatetime())){
				flag=true;
				break;
			}
		}
		if(flag){
			result=2;
			return result;
		}
		ContentValues cv = new ContentValues();
		cv.put("content", alarmLog.getContent());
		cv.put("createtime", alarmLog.getCreatetime());
		cv.put("username", alarmLog.getUsername());
		cv.put("did", alarmLog.getDid());
		try{
			// insert returns the new row id, or -1 on failure, so a negative value is the failure
			// case.
			int l = (int) db.insert("alarmLog", null, cv);
			if (l < 0) {
				result = 1;
				LogUtil.e(TAG, "添加失败");
			} else {
				result = 0;
				LogUtil.i(TAG, "添加成功");
			}
		}catch (Exception e){e.printStackTrace();}
		return result;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:根据摄像头标识查询告警消息<br>
	* </p>
	*
	* @param String did, String username
	* @return Cursor
	******************************************************************************
	*/
	public Cursor queryAllAlarmLog(String did, String username) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from alarmlog where did = ? and username=? order by id desc";
		Cursor cursor=null;
		try{
			// The Cursor is returned open and unread, and the caller must close it. If the query
			// throws, the method returns null.
			cursor = db.rawQuery(sql, new String[] {did, username });
		}catch (Exception e){e.printStackTrace();}
		return cursor;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:查询所有告警信息<br>
	* </p>
	*
	* @return List<AlarmLogBean>
	******************************************************************************
	*/
	public List<AlarmLogBean> queryAllAlarmLog( String username) {
		Cursor cursor = null;
		List<AlarmLogBean> alarmLogList = new ArrayList<AlarmLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Rows come back ordered by id from highest to lowest.
			cursor = db.rawQuery("select * from alarmlog where "
					+"username=? order by id desc", new String[] {username });
			while (cursor.moveToNext()) {
				AlarmLogBean alarmLog = new AlarmLogBean();
				alarmLog.setDid(cursor.getString(cursor
						.getColumnIndex("did")));
				alarmLog.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				alarmLog.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				// username is taken from the argument rather than the row; the where clause makes
				// the two equal.
				alarmLog.setUsername(username);
				alarmLogList.add(alarmLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return alarmLogList;
	}
	
	
	/**
	******************************************************************************
	* <p>
	* Description:通过摄像头标识和创建时间 删除告警信息<br>
	* </p>
	*
	* @param String did, String createTime, String username
	* @return void
	******************************************************************************
	*/
	synchronized public void delAlarmLog(String did, String createTime, String username) {
		SQLiteDatabase bs = helper.getReadableDatabase();
		String sql = "delete from alarmlog where did = ? and createTime = ? and username =? ";

		try {
			// Failures are printed and swallowed, so the caller gets no sign of whether any row
			// was deleted.
			bs.execSQL(sql, new String[] { did, createTime, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
