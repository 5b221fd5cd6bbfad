package cc.miterio.wioi.addmusic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the music on the phone from the media store.
 */
public class GetMusicData {

	/**
	 * @return one map per song with "TITLE", "URL" (absolute file path), "ARTIST", "DURATION"
	 *         (ms) and "SIZE" (bytes), sorted by title; empty if nothing can be read
	 */
	public static List<Map<String, Object>> GetMusicData(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] { "0" }, MediaStore.Audio.Media.TITLE);
			if (cursor == null) {
				return list;
			}
			while (cursor.moveToNext()) {
				String url = cursor.getString(1);
				if (url == null || url.length() == 0) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("TITLE", cursor.getString(0));
				map.put("URL", url);
				map.put("ARTIST", cursor.getString(2));
				map.put("DURATION", cursor.getLong(3));
				map.put("SIZE", cursor.getLong(4));
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("GetMusicData", "cannot read the media store: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
