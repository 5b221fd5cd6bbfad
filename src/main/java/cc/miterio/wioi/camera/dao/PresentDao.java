/*
 * Stores one image file path per camera did, position and user in the present table. insPresent
 * looks the triple up with queryAllPositionByid and inserts only when nothing is found, so an
 * existing entry keeps its old path.
 */
package cc.miterio.wioi.camera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.miterio.wioi.camera.bo.Position;
import cc.miterio.wioi.db.DBHelper;

public class PresentDao {

	private DBHelper helper;
	private final String TAG = "PresentDao";

	public PresentDao(Context context) {
		helper = new DBHelper(context);
	}
	private final String TABLENAME = "present";
	/**
	******************************************************************************
	* <p>
	* Description:添加预置位<br>
	* </p>
	*
	* @param Position position
	* @return int
	******************************************************************************
	*/
	synchronized public int insPresent(Position position) {
		ContentValues cv;
		int result = 1;
		// A null result covers both no row and a row whose filepath is null, and either case leads
		// to an insert.
		String path = queryAllPositionByid(position.getDid(), position.getPosition(), position.getUsername());
		if(path==null){
			SQLiteDatabase db = helper.getWritableDatabase();
			try{
				cv = new ContentValues();
				cv.put("did", position.getDid());
				cv.put("position", position.getPosition());
				cv.put("filepath", position.getFilepath());
				cv.put("username", position.getUsername());
				// The row id, or -1, is returned as it is. When the entry already exists the
				// result stays 1, which a new row with id 1 also yields.
				result = (int) db.insert(TABLENAME, null, cv);
				Log.e(TAG, String.valueOf(result));
			}catch (Exception e){
				e.printStackTrace();
			}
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
	synchronized public String queryAllPositionByid( String did, String position, String username) {
		Cursor cursor = null;
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.rawQuery("select filepath from" +
					" present where did = ? and position = ? and username = ?", new String[] {
							did, position, username });
			// Only the first matching row's filepath is returned, and the result is null when none
			// match or the query throws.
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
