/*
 * Records one image file path per camera did and user in the firstpic table. insPresent calls
 * queryAllfipByid first and inserts only when no path is found, so a second insert for the same
 * pair leaves the stored path unchanged.
 */
package cc.miterio.wioi.camera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.miterio.wioi.camera.bo.CameraFirstPicture;
import cc.miterio.wioi.db.DBHelper;

public class FirstPictureDao {

	private DBHelper helper;
	private final String LOG_TAG = "FirstPictureDao";

	public FirstPictureDao(Context context) {
		helper = new DBHelper(context);
	}
	private final String TABLENAME = "firstpic";
	/**
	******************************************************************************
	* <p>
	* Description:添加首次打开摄像头的照片<br>
	* </p>
	*
	* @param CameraFirstPicture camerafirstpicture
	* @return int
	******************************************************************************
	*/
	synchronized public int insPresent(CameraFirstPicture camerafirstpicture) {
		ContentValues cv;
		int result = 1;
		// A stored row whose filepath is null also reads as null here, so that pair gets another
		// row.
		String path = queryAllfipByid(camerafirstpicture.getDid(), camerafirstpicture.getUsername());
		if(path==null){
			SQLiteDatabase db = helper.getWritableDatabase();
			try{
				cv = new ContentValues();
				cv.put("did", camerafirstpicture.getDid());
				cv.put("filepath", camerafirstpicture.getFilepath());
				cv.put("username", camerafirstpicture.getUsername());
				// The raw insert result is returned: the new row id, or -1 on failure. When the
				// pair already exists the result stays 1, the same value a new row with id 1
				// gives.
				result = (int) db.insert(TABLENAME, null, cv);
				Log.e(LOG_TAG, String.valueOf(result));
			}catch (Exception e){e.printStackTrace();}
		}
		return result;
	}	
	
	
	/**
	******************************************************************************
	* <p>
	* Description:根据 查询照片<br>
	* </p>
	*
	* @return String
	******************************************************************************
	*/
	synchronized public String queryAllfipByid( String did, String username) {
		Cursor cursor = null;
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.rawQuery("select filepath from " +
					"firstpic where " +
					" did = ? and username= ?", new String[] {
							did, username});
			// Only the first matching row is read, and any further rows for the pair are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex("filepath"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	
}
