/*
 * Lists the saved alarm log entries for one camera, picked by the "cameraid" intent extra and the
 * current user id. initView finds the views and attaches the adapter, then getDataFromOther loads
 * the camera name and online state and calls initData, which refills the adapter from a database
 * cursor. Once loading is done, either the list or the empty-log text is shown. Tapping an entry
 * closes the screen if the camera is online and otherwise shows an offline toast; the back button
 * and back key also close it.
 */
package cc.miterio.wioi.camera.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.adapter.AlarmLogAdapter;
import cc.miterio.wioi.camera.bo.AlarmLogBean;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.AlarmLogDao;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.util.ToastUtil;

public class AlarmLogActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView alarmLogCameraName;
	private ImageButton alarmLogBack;
	private ListView alarmLogListView;

	private Context context;
	private AlarmLogAdapter alarmLogAdapter;
	private TextView noLog;
	private MicroSmartApplication application;
	private Camera camera;
	private String camName;
	private String did;
	private String createTime;
	private String content;
	private CameraDao cameraDao;
	/**
	 * Set in getDataFromOther and read by the item click listener, so it holds a value before any
	 * tap can reach the list.
	 */
	private Boolean status;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		findView();
		alarmLogBack.setOnClickListener(this);
		// Must be set before the DAOs are built, because CameraDao and AlarmLogDao both receive
		// this field.
		context = this;
		cameraDao = new CameraDao(context);
		alarmLogAdapter = new AlarmLogAdapter(this);
		alarmLogListView.setAdapter(alarmLogAdapter);

		alarmLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (status) {
					finish();
				} else {
					ToastUtil.show(getApplicationContext(),
							R.string.device_not_on_line, Toast.LENGTH_LONG);
				}
			}
		});
		// Has to run after the adapter is attached, because it fills the adapter and sets camName,
		// and the next lines read both.
		getDataFromOther();
		alarmLogCameraName.setText(camName);
		// Visibility is chosen once from the loaded count and is not recomputed later.
		if (alarmLogAdapter.getCount() > 0) {
			alarmLogListView.setVisibility(View.VISIBLE);
			noLog.setVisibility(View.GONE);
		} else {
			alarmLogListView.setVisibility(View.GONE);
			noLog.setVisibility(View.VISIBLE);
		}
		
	}

	private void getDataFromOther() {
		did = getIntent().getStringExtra("cameraid");
		application = MicroSmartApplication.getInstance();
		// Looks the camera up by user id and device id; its name is then read straight from the
		// result.
		camera = cameraDao.queryAllCameraByDid(application.getU_id(), did);
		camName = camera.getName();
		// state 2 means the camera is online
		if (application.getStatemap().get(did) != null
				&& ((Integer) application.getStatemap().get(did)).intValue() == 2) {
			status = true;
		}else{
			status = false;
		}
		initData();
	}

	private void initData() {
		// 先清除全部
		alarmLogAdapter.clearAllAlarmLog();

		AlarmLogDao alarmLogDao = new AlarmLogDao(context);
		// Rows are read by column name, so the query result must contain createtime and content
		// columns.
		Cursor cursor = alarmLogDao.queryAllAlarmLog(did, MicroSmartApplication
				.getInstance().getU_id());

		if (cursor != null) {
			// Each row becomes a new bean tagged with the camera name resolved earlier; the
			// createTime and content fields are overwritten per row and end up holding the last
			// row's values.
			while (cursor.moveToNext()) {
				createTime = cursor.getString(cursor
						.getColumnIndex("createtime"));
				content = cursor.getString(cursor.getColumnIndex("content"));
				Log.d("tag", createTime);
				AlarmLogBean alarm = new AlarmLogBean();
				content.equals("Motion Alarm");
				alarm.setContent(content);
				alarm.setCreatetime(createTime);
				alarm.setCamName(camName);
				alarmLogAdapter.addAlarmLog(alarm);

			}
			// The list is refreshed once after the loop rather than once per added row.
			alarmLogAdapter.notifyDataSetChanged();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void findView() {
		alarmLogCameraName = (TextView) findViewById(R.id.AlarmLogCameraName);
		alarmLogBack = (ImageButton) findViewById(R.id.AlarmLogBack);
		alarmLogListView = (ListView) findViewById(R.id.cameraAlarmLogListView);
		noLog = (TextView) findViewById(R.id.no_log);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AlarmLogBack:
			finishActivity();
			break;
		}
	}

	private void finishActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished here, yet the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.ca_alarmlog;
	}

}
