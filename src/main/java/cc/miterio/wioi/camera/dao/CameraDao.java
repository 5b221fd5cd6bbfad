/*
 * Keeps each user's camera list in the camera table. It covers insertion with a did-based
 * duplicate check, three ways of reading the same rows, an update of name and credentials, and
 * deletion. insCamera relies on queryAllCamera for its duplicate check. The three readers differ
 * only in the object they build from each row.
 */
package cc.miterio.wioi.camera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.AllDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the camera table, where rows are looked up by did plus username. All public
 * methods lock on this instance, and each closes the database before returning.
 */
public class CameraDao {
	/**
	 * One helper is created per DAO instance; each method asks it for a handle and closes that
	 * handle before returning.
	 */
	private DBHelper helper;
	private final String TAG = "CameraDao";
	public CameraDao(Context context) {
		helper = new DBHelper(context);
	}
	/**
	******************************************************************************
	* <p>
	* Description:添加摄像头<br>
	* </p>
	******************************************************************************
	*/
	synchronized public int insCamera(Camera camera) {
		LogUtil.d("CameraDao", "insCamera()-Camera=" + camera);
		// This runs before the writable handle is opened, since queryAllCamera closes the database
		// in its own finally block. Java locks are reentrant, so this nested synchronized call on
		// the same instance does not block.
		List<Camera> cameras = queryAllCamera(MicroSmartApplication.getInstance().getU_id());
		// Result codes are 0 for inserted, 1 for an insert that failed or threw, and 2 when the
		// user already has this did.
		int result = 1;
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean flag=false;
		for(int i=0;i<cameras.size();i++){
			// Duplicates are judged by did alone, among the cameras of the logged-in user from the
			// application, not camera.getUsername().
			if (cameras.get(i).getDid().equals(camera.getDid())){
				flag=true;
				break;
			}
		}
		if(flag){
			result=2;
			// The early return closes the handle here because the finally block below covers only
			// the insert.
			if(db!=null)db.close();
			return result;
		}
		ContentValues cv = new ContentValues();
		cv.put("name", camera.getName());
		cv.put("did", camera.getDid());
		cv.put("user", camera.getUser());
		cv.put("pwd", camera.getPwd());
		cv.put("username", camera.getUsername());
		try{
			// insert yields the new row id or -1, and -1 keeps result at 1.
			int lcamera = (int) db.insert("camera", null, cv);
			if (lcamera < 0) {
				result = 1;
				LogUtil.e(TAG, "添加失败");
			} else {
				result = 0;
				LogUtil.i(TAG, "添加成功");
			}
		}catch (Exception e){e.printStackTrace();}finally {
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:根据查询所有摄像头<br>
	* </p>
	*
	* @return List<Camera>
	******************************************************************************
	*/
	synchronized public List<Camera> queryAllCamera( String username) {
		Cursor cursor = null;
		List<Camera> CameraList = new ArrayList<Camera>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.rawQuery("select * from camera where "
					+" username= ? ", new String[] {username });
			while (cursor.moveToNext()) {
				Camera camera = new Camera();
				camera.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				camera.setDid(cursor.getString(cursor
						.getColumnIndex("did")));
				camera.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				camera.setPwd(cursor.getString(cursor
						.getColumnIndex("pwd")));
				camera.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
				camera.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));
				// State has no column here, so every loaded camera gets the fixed value -1.
				camera.setState(-1);
				CameraList.add(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db!=null)db.close();
		}
		return CameraList;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:根据查询所有摄像头<br>
	* </p>
	*
	* @return List<AllDevice>
	******************************************************************************
	*/
	synchronized public List<AllDevice> queryAllCameras(String username) {
		Cursor cursor = null;
		List<AllDevice> CameraList = new ArrayList<AllDevice>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.rawQuery("select * from camera where "
					+" username= ? ", new String[] {username });
			while (cursor.moveToNext()) {
				AllDevice camera = new AllDevice();
				// The AllDevice id holds the did string, not the numeric row id, and the type is
				// fixed to camera.
				camera.setId(cursor.getString(cursor
						.getColumnIndex("did")));
				camera.setName(cursor.getString(cursor.getColumnIndex("name")));
				camera.setType("camera");
				CameraList.add(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db!=null)db.close();
		}
		return CameraList;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:根据did查询摄像头<br>
	* </p>
	*
	* @return Camera
	******************************************************************************
	*/
	synchronized public Camera queryAllCameraByDid( String username, String did) {
		Cursor cursor = null;
		Camera camera = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.rawQuery("select * from camera where "
					+" username= ? and did = ?", new String[] {username, did});
			// If several rows match, each one overwrites camera, so the last row wins; with no
			// match the result is null. setId is not called, so the id field keeps its default.
			while (cursor.moveToNext()) {
				camera = new Camera();
				camera.setDid(cursor.getString(cursor
						.getColumnIndex("did")));
				camera.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				camera.setPwd(cursor.getString(cursor
						.getColumnIndex("pwd")));
				camera.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
				camera.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));
				camera.setState(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db!=null)db.close();
		}
		return camera;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:更新摄像头<br>
	* </p>
	*
	******************************************************************************
	*/
	synchronized public boolean updCamera(String did,String name, String user, String pwd, String username) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// did is written back with the same value used in the where clause, so it never changes
		// here. username is not among the values and stays as stored.
		cv.put("did",did );
		cv.put("name", name);
		cv.put("user", user);
		cv.put("pwd", pwd);
		// 调用db对象的update方法, 返回更新的行.
		boolean flag = false;
		try {

			String where = "did= ? and username=? ";
			String[] whereValue = { did, username };
			// update returns the number of rows changed. flag is true when at least one row
			// matched, and false when none matched or an exception was thrown.
			int m = db.update("camera", cv, where, whereValue);
			if (m <= 0) {
				LogUtil.e("CameraDao", "更新摄像头失败");
				flag = false;
			} else {
				LogUtil.i("CameraDao", "更新摄像头成功");
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(db!=null)db.close();
		}
		return flag;
	}
	
	/**
	******************************************************************************
	* <p>
	* Description:根据摄像头ID删除摄像头<br>
	* </p>
	*
	* @param did
	* @param username
	* @return void
	******************************************************************************
	*/
	synchronized public void delCameraById(String did, String username) {
		SQLiteDatabase bs = helper.getReadableDatabase();
		String sql = "delete from camera where did = ? and username=? ";
		try {
			// Exceptions are printed and swallowed, and deleting a did the user does not have also
			// passes silently.
			bs.execSQL(sql, new String[] { did, username });
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (bs!=null) bs.close();
		}
	}
	
}
