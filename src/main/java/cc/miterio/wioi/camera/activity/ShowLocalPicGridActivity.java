/*
 * Shows one device's local camera pictures and videos for a single date as a thumbnail grid, built
 * from the path list passed in the starting intent. initView reads the extras, wires the views and
 * adapter, then starts a background thread that decodes each file into a 140x120 thumbnail, hands
 * it to the adapter and posts message 1 so the grid refreshes on the UI thread. The edit button
 * toggles a mode in which tapping a cell deletes that file and its database record; outside that
 * mode a tap opens the picture or video viewer. onResume drops entries whose files no longer
 * exist, and aList is kept index-parallel to the adapter's map list.
 */
package cc.miterio.wioi.camera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.adapter.ShowLocalPicGridViewAdapter;
import cc.miterio.wioi.camera.dao.LocalVideoPictureDao;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowLocalPicGridActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ShowLocalPicGridActivity";
	private ImageButton picGridBack;
	private ImageButton picGridEditBtn;
	private TextView picGridTitle;
	private Context context;
	private String strDID;
	private String strDate;
	private String strCameraName;
	/**
	 * Static, so it is shared by every instance; in this class it is keyed by file path and only
	 * read and trimmed in recycleBitmapCaches.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();
	private GridView gridView;
	private ShowLocalPicGridViewAdapter mAdapter;
	/**
	 * Paths from the intent, one per grid cell; the title count is its size and edit-mode deletes
	 * remove from it by the same index as the adapter list.
	 */
	private ArrayList<String> aList = new ArrayList<String>();
	private boolean isEditing = false;
	private LocalVideoPictureDao dao;
	/**
	 * One map per path holding "path" and a "status" flag starting at 0; the thumbnail thread
	 * walks this list.
	 */
	private ArrayList<Map<String, Object>> arrayList;
	/**
	 * Written by onItemClick and onResume and read by deleteFilePath, so it must hold the target
	 * path before deleteFilePath is called.
	 */
	private String filepath;
	private ProgressDialog progressDialog;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// 获取传入的数据
		getDataFromOther();
		AppManager.getInstance().addActivity(this);
		// 初始化控件
		findView();
		context = ShowLocalPicGridActivity.this;
		// 设定标题 格式 日期/数量
		picGridTitle.setText(strDate + "/" + aList.size());
		// 设置网格
		mAdapter = new ShowLocalPicGridViewAdapter(this, strDID);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);

		// Started last so mAdapter already exists when the worker thread calls addBitmap.
		initBmp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<String> del = new ArrayList<String>();
		List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> arraylistAllDelete = mAdapter.getArrayPics();
		dao = new LocalVideoPictureDao(context);

		// Entries whose file has vanished are collected into del and temp and removed after the
		// loop, so indexes do not shift while iterating.
		for (int i = 0; i < arraylistAllDelete.size(); i++) {
			Map<String, Object> map = arraylistAllDelete.get(i);
			filepath = arraylistAllDelete.get(i).get("path").toString();
			File file = new File(filepath);
			if (!file.exists()) {
				// Any path not ending in "jpg" is treated as a video record.
				if (filepath.endsWith("jpg")) {
					dao.deletePics(strDID, filepath, "picture", MicroSmartApplication.getInstance().getU_id());
				} else {
					dao.deletePics(strDID, filepath, "video", MicroSmartApplication.getInstance().getU_id());
				}

				file.delete();
				temp.add(map);
				del.add(filepath);
			}
		}
		// removeAll matches by value, so every occurrence of a deleted path leaves both lists.
		aList.removeAll(del);
		arraylistAllDelete.removeAll(temp);
		mAdapter.notifyDataSetChanged();
	}

	private void initBmp() {
		new Thread() {
			@Override
			public void run() {

				Bitmap newBitmap = null;

				for (int i = 0; i < arrayList.size(); i++) {

					Map<String,Object> map = arrayList.get(i);

					String path = (String) map.get("path");
					if (path.endsWith("jpg")) {
						Bitmap bm = BitmapFactory.decodeFile(path);
						if (bm != null) {
							int width = bm.getWidth();
							int height = bm.getHeight();
							// Width and height scale independently, e.g. a 1280x720 image gets
							// 140/1280 ≈ 0.109 and 120/720 ≈ 0.167, giving 140x120 whatever the
							// source aspect ratio.
							float scaleWidth = 140f / width;
							float scaleHeight = 120f / height;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							newBitmap = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
						} else {
							newBitmap = null;
						}
					} else {
						// Non-jpg files are read as a 4-byte header, a 4-byte length, a 4-byte
						// timestamp, then that many bytes of image data that BitmapFactory decodes
						// as the thumbnail.
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(path);
							if (fis != null) {
								fis.available(); // 取得图片的字节数
								byte[] head = new byte[4]; // 4个字节存保文件头
								fis.read(head); // 文件头
								ShowLocalVideoActivity.byteToInt(head);

								byte[] size = new byte[4]; // 4个字节存保长度
								byte[] time = new byte[4];
								fis.read(size); // 长度
								fis.read(time);
								int newsize = ShowLocalVideoActivity.byteToInt(size); // 长度
								ShowLocalVideoActivity.byteToInt(time); // timetamp

								byte[] iamge = new byte[newsize];

								fis.read(iamge); // 图片字节流
								fis.close();

								Bitmap bm = BitmapFactory.decodeByteArray(iamge,0, iamge.length);
								if (bm != null) {
									int width = bm.getWidth();
									int height = bm.getHeight();
									float scaleWidth = 140f / width;
									float scaleHeight = 120f / height;
									Matrix matrix = new Matrix();
									matrix.postScale(scaleWidth, scaleHeight);
									newBitmap = Bitmap.createBitmap(bm, 0, 0,(int) width, (int) height, matrix, true);
								} else {
									newBitmap = null;
								}
							}
						} catch (Exception ex) {
							// Any read or decode failure leaves a null thumbnail, yet the entry is
							// still passed to the adapter below.
							newBitmap = null;
							ex.printStackTrace();
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Runs on the worker thread once per entry, null thumbnails included; the grid
					// itself is refreshed only through the handler message.
					mAdapter.addBitmap(newBitmap, path, 0);
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch the
	 * adapter's views; only what == 1 is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			switch (msgWhat) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private void findView() {
		// 返回键
		picGridBack = (ImageButton) findViewById(R.id.PicGridBack);
		picGridBack.setOnClickListener(this);
		// 编辑按钮
		picGridEditBtn = (ImageButton) findViewById(R.id.PicGridEditBtn);
		picGridEditBtn.setOnClickListener(this);
		// 标题栏
		picGridTitle = (TextView) findViewById(R.id.PicGridTitle);
		// 网格
		gridView = (GridView) findViewById(R.id.gridview);

	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("did");
		strDate = intent.getStringExtra("date");
		strCameraName = intent.getStringExtra("cameraName");
		aList = (ArrayList<String>) intent.getSerializableExtra("list");

		arrayList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < aList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String path = aList.get(i);
			map.put("path", path);
			map.put("status", 0);// 隐藏
			arrayList.add(map);
		}
	}

	/**
	 * Recycles cached thumbnails for positions fromPosition inclusive to toPosition exclusive;
	 * toPosition must not exceed aList.size(), and missing cache entries are skipped.
	 */
	private void recycleBitmapCaches(int fromPosition, int toPosition) {
		Bitmap delBitmap = null;
		for (int del = fromPosition; del < toPosition; del++) {
			delBitmap = gridviewBitmapCaches.get(aList.get(del));
			if (delBitmap != null) {
				// 如果非空则表示有缓存的bitmap，需要清除
				Log.d(TAG, "release position:" + del);
				gridviewBitmapCaches.remove(aList.get(del));
				delBitmap.recycle();
			}
		}
	}

	/**
	 * 删除图片
	 * @param path 路径
	 * @param isAll 是否全部删除
	 */
	public void deletePic(String path, boolean isAll) {
		// For a single path, the matching map is cleared and removed from the adapter list, and
		// the same index is removed from arrayList; with isAll the adapter is emptied instead.
		if (!isAll) {
			ArrayList<Map<String, Object>> arrayListDelPic = mAdapter.getArrayPics();
			for (int i = 0; i < arrayListDelPic.size(); i++) {
				Map<String, Object> map = arrayListDelPic.get(i);
				if (path.equals(map.get("path"))) {
					map.clear();
					arrayListDelPic.remove(i);
					arrayList.remove(i);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			mAdapter.clearAll();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除当前路径的文件及其数据库记录
	 * @param type 文件类型（picture 或 video）
	 */
	public void deleteFilePath(String type) {
		dao = new LocalVideoPictureDao(context);
		File file = new File(filepath);
		if (file != null) {
			// The database record is removed only when the file is still on disk; otherwise
			// nothing happens.
			if (file.exists()) {
				dao.deletePics(strDID, filepath, type, MicroSmartApplication.getInstance().getU_id());
				file.delete();
			}
		}

	}

	/**
	 * 图片的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEditing) {
			ArrayList<Map<String, Object>> deletList = mAdapter.getArrayPics();
			// Position indexes the adapter's list, which matches aList as long as both are trimmed
			// together.
			filepath = deletList.get(position).get("path").toString();
			if (filepath.endsWith("jpg")) {
				// 删除数据库的图片
				deleteFilePath("picture");
			} else {
				// 删除数据库的视频
				deleteFilePath("video");
			}

			// Both lists lose the same index so later taps keep mapping to the right path; the
			// title is then recounted.
			aList.remove(position);
			deletList.remove(position);
			handler.sendEmptyMessage(1);
			picGridTitle.setText(strDate + "/" + aList.size());
		} else {
			Intent intent;
			// The viewer is chosen by extension and receives the whole path list plus the tapped
			// position; this activity finishes so the viewer replaces it.
			if (aList.get(position).endsWith("jpg")) {
				intent = new Intent(ShowLocalPicGridActivity.this, TouchImageActivity.class);
			} else {
				intent = new Intent(ShowLocalPicGridActivity.this, ShowLocalVideoActivity.class);
			}
			intent.putExtra("list", aList);
			intent.putExtra("filepath", aList.get(position));
			intent.putExtra("cameraName", strCameraName);
			intent.putExtra("position", position);
			intent.putExtra("date", strDate);
			intent.putExtra("did", strDID);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.PicGridBack:
			finishActivity();
			break;
		// 编辑按钮
		case R.id.PicGridEditBtn:
			// Edit mode sets every status to 1 and leaving it sets them back to 0, after which the
			// adapter redraws all cells.
			if (isEditing) {
				// 循环status，将所有的状态变成0
				ArrayList<Map<String, Object>> arraylistCheckAll = mAdapter.getArrayPics();
				for (int i = 0; i < arraylistCheckAll.size(); i++) {
					Map<String, Object> map = arraylistCheckAll.get(i);
					map.put("status", 0);
				}
				mAdapter.notifyDataSetChanged();
				isEditing = false;
			} else {
				// 循环status，将所有的状态变成1
				ArrayList<Map<String, Object>> arraylistCheckAll = mAdapter.getArrayPics();
				for (int i = 0; i < arraylistCheckAll.size(); i++) {
					Map<String, Object> map = arraylistCheckAll.get(i);
					map.put("status", 1);
				}
				mAdapter.notifyDataSetChanged();
				isEditing = true;
			}
			break;
		}
	}

	private void finishActivity() {
		// Opens the local picture and video list explicitly instead of relying on the back stack.
		startActivity(new Intent(this, LocalPictureAndVideoActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 按返回键触发的事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		// super.onKeyDown still runs after finishActivity, so the default back handling also
		// applies.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.ca_picture;
	}
}
