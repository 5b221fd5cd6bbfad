/*
 * Grid adapter whose entries are maps of path and status; the thumbnails live outside it, in
 * ShowLocalPicGridActivity's static cache keyed by path. addBitmap puts the thumbnail in that
 * cache and appends the entry, clearAll removes each entry's path from the cache and then empties
 * the list, and getView looks bitmaps up by path. Every cache access here is inside a block
 * synchronized on the cache object, so other code using the cache should lock the same object.
 * Nothing here calls notifyDataSetChanged.
 */
package cc.miterio.wioi.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.camera.activity.ShowLocalPicGridActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;

/**
 * Thumbnails of one date's local photos and videos. Each entry is a map with "path" (String) and
 * "status" (Integer: 1 shows the delete mark of edit mode, 0 hides it); the caller changes that
 * list directly ({@link #getArrayPics()}). Thumbnails are kept in
 * {@link ShowLocalPicGridActivity#gridviewBitmapCaches} by path. Cells are built in code; a video
 * cell carries a play mark.
 */
public class ShowLocalPicGridViewAdapter extends BaseAdapter {

	/**
	 * Cell size is scaled by density/1.5: on a density of 3.0, 140 becomes 280 px wide and 120
	 * becomes 240 px high.
	 */
	private static final int CELL_W = 140;
	private static final int CELL_H = 120;

	private final Context context;
	private final String did;
	/**
	 * The live list handed out by getArrayPics; callers may change status or remove entries in it
	 * directly.
	 */
	private final ArrayList<Map<String, Object>> arrayPics = new ArrayList<Map<String, Object>>();

	public ShowLocalPicGridViewAdapter(Context context, String did) {
		this.context = context;
		this.did = did;
	}

	/** The live list of entries (keys "path" and "status"). */
	public ArrayList<Map<String, Object>> getArrayPics() {
		return arrayPics;
	}

	/** Adds an entry with its thumbnail (null shows an empty cell). */
	public void addBitmap(Bitmap bmp, String path, int status) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("path", path);
		map.put("status", status);
		synchronized (ShowLocalPicGridActivity.gridviewBitmapCaches) {
			// A null bitmap leaves the cache as it is, so an earlier thumbnail under the same path
			// stays and is still shown.
			if (bmp != null) {
				ShowLocalPicGridActivity.gridviewBitmapCaches.put(path, bmp);
			}
		}
		// A duplicate path adds a second entry that shares the one cache slot.
		arrayPics.add(map);
	}

	/** Removes every entry and its cached thumbnail. */
	public void clearAll() {
		synchronized (ShowLocalPicGridActivity.gridviewBitmapCaches) {
			for (Map<String, Object> map : arrayPics) {
				Object path = map.get("path");
				if (path != null) {
					// Removing by path also drops a thumbnail that another entry with the same
					// path shares.
					ShowLocalPicGridActivity.gridviewBitmapCaches.remove(path);
				}
			}
		}
		arrayPics.clear();
	}

	public String getDid() {
		return did;
	}

	@Override
	public int getCount() {
		return arrayPics.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			float density = context.getResources().getDisplayMetrics().density;
			FrameLayout cell = new FrameLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams((int) (CELL_W * density / 1.5f),
					(int) (CELL_H * density / 1.5f)));
			holder = new Holder();
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setBackgroundColor(Color.LTGRAY);
			cell.addView(holder.image, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.play = mark(context, "\u25B6", Gravity.CENTER);
			cell.addView(holder.play, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			holder.delete = mark(context, "\u2716", Gravity.CENTER);
			holder.delete.setTextColor(Color.RED);
			cell.addView(holder.delete, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = arrayPics.get(position);
		String path = (String) map.get("path");
		Bitmap bmp;
		synchronized (ShowLocalPicGridActivity.gridviewBitmapCaches) {
			// A path with no cached bitmap shows only the light gray background.
			bmp = path != null ? ShowLocalPicGridActivity.gridviewBitmapCaches.get(path) : null;
		}
		holder.image.setImageBitmap(bmp);
		// Any path not ending in "jpg" counts as a video and gets the play mark; a null path gets
		// neither mark.
		holder.play.setVisibility(path != null && !path.endsWith("jpg") ? View.VISIBLE : View.GONE);
		Object status = map.get("status");
		// Only an Integer equal to 1 shows the delete mark; any other value, including a missing
		// status, hides it.
		holder.delete.setVisibility(status instanceof Integer && ((Integer) status) == 1
				? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static TextView mark(Context context, String text, int gravity) {
		TextView tv = new TextView(context);
		tv.setText(text);
		// Without a unit, the size is in sp.
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(gravity);
		return tv;
	}

	private static class Holder {
		ImageView image;
		TextView play;
		TextView delete;
	}
}
