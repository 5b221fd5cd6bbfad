/*
 * Indexes locally saved camera pictures and videos in the cameravidpic table by did, createtime,
 * type and user. Inserts add one row per file with no duplicate check. Reads either return a raw
 * Cursor, build beans for an exact did, createtime, type and user match, or count the pictures for
 * one did and createtime. Deletes remove rows by did, filepath, type and user.
 */
package cc.miterio.wioi.camera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.camera.bo.LocalVideoPictureBean;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoPictureDao {
	private DBHelper helper;
	private final String TAG = "LocalVideoPictureDao";
	public LocalVideoPictureDao(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:添加本地摄像头的视频或图片<br>
	* </p>
	*
	* @param LocalVideoPictureBean localVideoPictureBean
	* @return int
	******************************************************************************
	*/
	synchronized public int insLocalVideoPictureBean(LocalVideoPictureBean localVideoPictureBean) {
		// Returns 0 on success and 1 when insert returns -1 or any step throws, including opening
		// the database.
		int result = 1;
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("did", localVideoPictureBean.getDid());
			// The columns are written as createTime and filePath but read and deleted as
			// createtime and filepath; SQLite matches column names without regard to case.
			cv.put("createTime", localVideoPictureBean.getCreateTime());
			cv.put("filePath", localVideoPictureBean.getFilePath());
			cv.put("type", localVideoPictureBean.getType());
			cv.put("username", localVideoPictureBean.getUsername());
			int l = (int) db.insert("cameravidpic", null, cv);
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
	* Description:根据摄像头标识和类型查询视频或图片<br>
	* </p>
	*
	* @param String did, String type, String username
	* @return Cursor
	******************************************************************************
	*/
	public Cursor queryAllPictureOrVideo(String did ,String type, String username) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from cameravidpic where did = ? and type = ? and username=? ";
		Cursor cursor=null;
		try{
			// The Cursor comes back open and unread, and the caller must close it; if the query
			// threw, the caller gets null.
			cursor = db.rawQuery(sql, new String[] {did, type , username});
		}catch (Exception e){e.printStackTrace();}
		return cursor;
	}
	
	
	/**
	******************************************************************************
	* <p>
	* Description:查询本地视频或图片<br>
	* </p>
	*
	* @return List<LocalVideoPictureBean>
	******************************************************************************
	*/
	synchronized public List<LocalVideoPictureBean> queryLocalVideoPicture(String did, String createtime, String type, String username) {
		List<LocalVideoPictureBean> cameraList = new ArrayList<LocalVideoPictureBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from cameravidpic where "
					+" did = ? and createtime = ? and type = ? and username=? ", new String[] {did, createtime, type, username});
			while (cursor.moveToNext()) {
				LocalVideoPictureBean LVPB = new LocalVideoPictureBean();
				LVPB.setDid(cursor.getString(cursor
						.getColumnIndex("did")));
				LVPB.setCreateTime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				LVPB.setFilePath(cursor.getString(cursor
						.getColumnIndex("filepath")));
				LVPB.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				LVPB.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));
				cameraList.add(LVPB);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cameraList;
	}
	
	/** 返回该时间已有图片数量加一
	******************************************************************************
	* <p>
	* Description:<br>
	* </p>
	*
	* @return int
	******************************************************************************
	*/
	public int getCurrentMinPicCount(String did, String min, String username){
		// The value stays 1 if the query throws, the same as when no picture exists yet.
		int aa = 1;
		Cursor cursor=null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Counts rows of type picture for this did and createtime regardless of username,
			// which is accepted as a parameter but not bound.
			String sql = "select * from cameravidpic where  type='picture' and did=? and createtime=?";
			cursor = db.rawQuery(sql, new String[] {did, min});
			if(cursor!=null){
				// For example, two pictures already saved under the same did and createtime give 2
				// + 1 = 3.
				aa = cursor.getCount()+1;	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return aa;
	}
	
	
	/**
	******************************************************************************
	* <p>
	* Description:删除本地视频或图片<br>
	* </p>
	*
	* @param did
	* @param filepath
	* @param type
	* @param username
	******************************************************************************
	*/
	synchronized public void deletePics(String did, String filepath, String type, String username) {
		SQLiteDatabase bs = helper.getReadableDatabase();
		String sql = "delete from cameravidpic where did = ? and filepath = ? and type = ? and username=? ";

		try {
			// Errors are printed and swallowed, so the caller cannot tell whether a row was
			// removed.
			bs.execSQL(sql, new String[] { did, filepath, type, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
