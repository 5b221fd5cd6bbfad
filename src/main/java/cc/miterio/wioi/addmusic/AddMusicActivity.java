/*
 * Shows the device's music list, lets the user pick songs and uploads the picked files over FTP to
 * the Wi-Fi device's address, into the folder passed in the path extra. The upload runs on a
 * worker thread whose progress callback posts messages to mHandler: 0 for failure, 1 for progress
 * with file name and percent, 2 for one finished file. The values field carries the upload state
 * into the progress dialog's cancel handler, and value records that a file went up. Leaving, by
 * the title back button or by destruction, broadcasts path and value to the screen named in the
 * activity extra.
 */
package cc.miterio.wioi.addmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.util.BroadcastUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AddMusicActivity extends BaseFragmentActivity implements OnClickListener{
	Context context;
	ListView listView;
	MyAdapter adapter;
	private TextView view;
	private TextView view1;
	private TextView view2;
	private String path;
	private static final String TAG = "MainActivity";
	private String activity;
	/**
	 * Files chosen for the current upload; rebuilt on each press of the upload button and used by
	 * message 2 to know when the whole batch is done.
	 */
	private LinkedList<File>fileList=new LinkedList<File>();
	private int mTotalSize = 0;  
	private ImageView ivTitleBtnLeft;
	private String mess;


	/**
	 * currentStep from the FTP callback is compared with these strings by equals; only the three
	 * upload constants are checked in this class.
	 */
	public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
	public static final String FTP_CONNECT_FAIL = "ftp连接失败";
	public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
	public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";

	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	public static final String FTP_DOWN_FAIL = "ftp文件下载失败";
	public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
	public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
	public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
	public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
	public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";

	private final int PROGRESS_DIALOG=1;
	private CommonProgressDialog progressDialog=null;
	List<Map<String, Object>> datalist;
	Handler mHandler;
	/**
	 * Set to 1 after a successful file upload and sent back to the caller in the closing
	 * broadcast.
	 */
	private int value=0;
	/**
	 * Count of files reported done in the current upload batch.
	 */
	private int number=0;
	/**
	 * Upload state read by the dialog cancel handler: 0 idle or failed, 1 uploading, 2 whole batch
	 * done.
	 */
	private int values=0;

	@Override
	protected int getContentViewID() {
		return R.layout.addmusic;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context=this;

		Bundle bundle = this.getIntent().getExtras();
		// The extras must carry path and activity; activity is compared with equals when closing,
		// so a missing value throws NullPointerException there.
		path=bundle.getString("path");
		activity=bundle.getString("activity");

		listView=(ListView) findViewById(R.id.lv);
		view=(TextView) findViewById(R.id.sure);
		view1=(TextView) findViewById(R.id.ivTitleBtnRight);
		view2=(TextView) findViewById(R.id.ivTitleBtnRight2);
		ivTitleBtnLeft=(ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);

		datalist=GetMusicData.GetMusicData(this);
		adapter=new MyAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A tap toggles the row's selection in the adapter.
				if(adapter.isItemSelected(position)){
					adapter.removeSelected(position);
				}else{
					adapter.addSelected(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selected rows are collected in list order, each turned into a File from its URL
				// entry.
				fileList=new LinkedList<File>();
				for(int i=0;i<datalist.size();i++){
					String filepath;
					if(adapter.isItemSelected(i)){
						filepath=datalist.get(i).get("URL")+"";
						File filep=new File(filepath);
						fileList.add(filep);
					}
				}
				if(fileList.size()==0){
					Toast.makeText(context, "请先选择歌曲后上传！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Marks an upload as running so cancelling the progress dialog is refused until it
				// ends.
				values=1;
				// Network work runs off the main thread; callback results go through mHandler so
				// dialog and toast calls happen on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						try {  
							new FTP(MicroSmartApplication.getInstance().getWifiDevices().getUdpIp().trim())
							.uploadMultiFile(fileList,path,new FTP.UploadProgressListener(){
								@Override
								public void onUploadProgress(String currentStep,
										long uploadSize, File file) {
									if(currentStep.equals(FTP_UPLOAD_SUCCESS)){
										Log.d(TAG, "-----shanchuan--successful");
										Message msg=Message.obtain();
										msg.what=2;
										mHandler.sendMessage(msg);
									}else if(currentStep.equals(FTP_UPLOAD_LOADING)){
										// Percent of the current file: 512000 of 1024000 bytes
										// gives 50. A zero-length file gives NaN, which the int
										// cast turns into 0.
										long fize=file.length();
										float num = (float)uploadSize / (float)fize;
										int result = (int)(num * 100);
										mTotalSize=result;
										Log.d(TAG, "-----shangchuan---"+ result + "%");
										// A progress message never shows 100; the dialog is
										// instead dismissed by message 2.
										if(result==100){
											result=99;
										}
										Message msg=Message.obtain();
										msg.what=1;
										msg.obj=result;
										Bundle data = new Bundle();  
										data.putString("NAME", file+"");  
										msg.setData(data); 
										mHandler.sendMessage(msg);
									}else if(currentStep.equals(FTP_UPLOAD_FAIL)){
										Message msg=Message.obtain();
										msg.what=0;
										mHandler.sendMessage(msg);
									}
								}	
							});  
						} catch (Exception e) {
							e.printStackTrace();  
							// Any exception from connecting or uploading is reported as message 0,
							// the same path as a failed upload step.
							mHandler.sendEmptyMessage(0);
						}  
					}
				}).start(); 

			}
		});
		view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all first clears the selection, then adds each index, and swaps the title
				// button for the deselect-all one.
				adapter.removeselected();
				for(int i=0;i<datalist.size();i++){
					adapter.addSelected(i);
					adapter.notifyDataSetChanged();
				}
				view2.setVisibility(View.VISIBLE);
				view1.setVisibility(View.GONE);
			}
		});
		view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
			}
		});
		mHandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// obj is set only for message 1; for 0 and 2 it is null and is not unboxed.
				Integer progress=(Integer)msg.obj;
				switch (msg.what) {
				case 0:
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					values=0;
					Toast.makeText(context, "文件上传失败！！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					 // The progress message carries the File's string form; it is matched against
					 // each row's URL to show the song title, and if nothing matches the previous
					 // title stays.
					 String info = msg.getData().getString("NAME");  
					 for (int i = 0; i < datalist.size(); i++)
					 {
					  if (info.equals(datalist.get(i).get("URL")))
					  {
					    mess=""+datalist.get(i).get("TITLE");
					  } 
					 }
					// The first call builds the dialog through onCreateDialog; later calls reuse
					// it, so progressDialog is set from then on.
					showDialog(PROGRESS_DIALOG);
					progressDialog.setMessage("正在上传\n"+mess);
					progressDialog.setProgress(progress);
					break;
				case 2:
					// Each success counts one file; when the count reaches the batch size the
					// selection is cleared, the counter reset and values set to 2 so the next
					// cancel closes the screen.
					number++;
					if(number!=0){
						if(number==fileList.size()){
							fileList.clear();
							adapter.removeselected();
							adapter.notifyDataSetChanged();
							number=0;
							values=2;
						}
					}
					// Dismissed after each finished file; the next progress message shows it
					// again.
					progressDialog.dismiss();
					Toast.makeText(context, "文件上传成功！", Toast.LENGTH_SHORT).show();
					value=1;
					break;
				}
			}
		}; 
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			// Built once for this id by the framework's managed dialogs; the cancel handler keeps
			// it up while values is 1.
			progressDialog=new CommonProgressDialog(this,this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// values 0 only lets the dialog close; 1 reopens it with a warning; 2 finishes
					// the activity.
					if(values==1){
						showDialog(PROGRESS_DIALOG);
						Toast.makeText(context, "歌曲正在上传，无法关闭界面！", Toast.LENGTH_SHORT).show();
					}else if(values==2){
						finish();
					}
				}
			});
			progressDialog.show();
			break;
		}
		return progressDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// The caller name picks the broadcast action, PATH, MorSPATH or SPATH; any other name
			// sends nothing, and flag is 0 in each branch.
			if(activity.equals("MActivity")){
				Intent intent = new Intent("PATH");
				intent.putExtra("flag", 0);
				intent.putExtra("path", path);
				intent.putExtra("value", value);
				BroadcastUtil.sendBroadcast(context, intent);
			}else if(activity.equals("MusicOrStoryActivity")){
				Intent intent = new Intent("MorSPATH");
				intent.putExtra("flag", 0);
				intent.putExtra("path", path);
				intent.putExtra("value", value);
				BroadcastUtil.sendBroadcast(context, intent);
			}else if(activity.equals("SleepMusicActivity")){
				Intent intent = new Intent("SPATH");
				intent.putExtra("flag", 0);
				intent.putExtra("path", path);
				intent.putExtra("value", value);
				BroadcastUtil.sendBroadcast(context, intent);
			}
			// finish leads to onDestroy, which sends the same broadcast once more.
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the back-button broadcast so the caller hears back however the screen closes,
		// such as the system back key or the dialog cancel at values 2.
		if(activity.equals("MActivity")){
			Intent intent = new Intent("PATH");
			intent.putExtra("flag", 0);
			intent.putExtra("path", path);
			intent.putExtra("value", value);
			BroadcastUtil.sendBroadcast(context, intent);
		}else if(activity.equals("MusicOrStoryActivity")){
			Intent intent = new Intent("MorSPATH");
			intent.putExtra("flag", 0);
			intent.putExtra("path", path);
			intent.putExtra("value", value);
			BroadcastUtil.sendBroadcast(context, intent);
		}else if(activity.equals("SleepMusicActivity")){
			Intent intent = new Intent("SPATH");
			intent.putExtra("flag", 0);
			intent.putExtra("path", path);
			intent.putExtra("value", value);
			BroadcastUtil.sendBroadcast(context, intent);
		}

	}	

	/**
	 * Appends one line ending in CRLF to filePath+fileName; the two are joined directly, so
	 * filePath must end with a separator.
	 */
	public void writeTxtToFile(String strcontent, String filePath, String fileName) {
		//生成文件夹之后，再生成文件，不然会出错
		makeFilePath(filePath, fileName);

		String strFilePath = filePath+fileName; 
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);  
			if (!file.exists()) {  
				Log.d("TestFile", "Create the file:" + strFilePath);  
				// Covers missing parent folders, which makeRootDirectory does not create because
				// it makes only one level.
				file.getParentFile().mkdirs();  
				file.createNewFile();  
			}
			// rwd mode writes content synchronously to storage; seeking to the current length
			// makes the write append rather than overwrite. Bytes use the platform default
			// charset.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");  
			raf.seek(file.length());  
			raf.write(strContent.getBytes());  
			raf.close();  
		} catch (Exception e) {  
			Log.e("TestFile", "Error on write File:" + e);   
		}  

	}

	private void initData(String musicname) {
		// Each call adds the given name as one more line of this fixed file.
		String filePath = "/sdcard/Download/";
		String fileName = "music.lst";
		writeTxtToFile(musicname, filePath, fileName);
	}

	// 生成文件  
	public File makeFilePath(String filePath, String fileName) {  
		File file = null;  
		// Errors while creating the file are only printed; the returned File may still point to a
		// file that does not exist.
		makeRootDirectory(filePath);  
		try {  
			file = new File(filePath + fileName);  
			if (!file.exists()) {  
				file.createNewFile();  
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return file;   
	}  


	// 生成文件夹   
	public static void makeRootDirectory(String filePath) {  
		File file = null;  
		try {  
			file = new File(filePath);  
			if (!file.exists()) {  
				file.mkdir();  
			}  
		} catch (Exception e) {  
			Log.i("error:", e+"");  
		}  
	}  
}
