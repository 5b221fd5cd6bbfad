/*
 * Shows the current camera's saved pictures and videos as a grid of groups, one per ten-character
 * file-name prefix. Each onResume rebuilds the list: initData reads picture rows, then video rows,
 * from LocalVideoPictureDao. It drops rows whose file is gone and buckets the rest by prefix. sort
 * then orders the groups by key, descending. The items list is shared by the adapter, the
 * long-press and tap handlers and DeleteImagOrVideo, which all index it by grid position. A long
 * press selects one group so its delete button shows. A tap on an unselected group opens
 * ShowLocalPicGridActivity with its paths and closes this screen.
 */
package cc.miterio.wioi.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.adapter.LocalPictureAndVideoAdapter;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.camera.dao.LocalVideoPictureDao;
import cc.miterio.wioi.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 此类实现功能：
 * 将本摄像头下的缩略图以gridview的形式展现出来
 * 用户可以删除该摄像头下的缩略图
 * 用户可以点击该缩略图，然后跳转到相应的activity
 *
 */
public class LocalPictureAndVideoActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageButton CaPictureListBack;
    private GridView mGridView;
    private LocalPictureAndVideoAdapter mAdapter;
    private TextView titleName;
    private String strDID;
    private LocalVideoPictureDao localVideoPictureDao;
    private String cameraName;
    private TextView noPicAndVid;
    private DeleteImagOrVideo deleteImagOrVideo;
    /**
     * Scratch list filled by initData with exactly two maps, the picture groups and then the video
     * groups; cleared on each rebuild so earlier results don't pile up.
     */
    private ArrayList<Map<String, ArrayList<String>>> ListItem;
    /**
     * Current grid model; grid positions, view tags and the adapter all index this list, so any
     * removal must be followed by notifyDataSetChanged.
     */
    private ArrayList<MyItem> items;
    private MicroSmartApplication application;

    private Camera camera;

    private CameraDao cameraDao;

    private boolean isFirstStart = false;

    /**
     * One grid cell: a group key (data), every file path sharing that key, and whether the cell
     * came from the picture or the video map.
     */
    public class MyItem {
        public static final int CAM_TYPE_PHOTO = 1;// 图片
        public static final int CAM_TYPE_VIDEO = 2;// 视频
        public final Context context;
        public int type = -1;
        public String data;
        public ArrayList<String> paths;
        /**
         * At most one item has this set at a time, because the long-press handler clears all
         * others first; the adapter shows the delete button for it.
         */
        public boolean isSelected = false;

        public MyItem(Context context) {
            this.context = context;
        }
    }

    /**
     * Delete-button listener handed to the adapter; it removes every file in the tapped group,
     * both on disk and in the database, then the group itself.
     */
    private class DeleteImagOrVideo implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The adapter must tag each delete button with its Integer position; a missing tag
            // makes this unboxing throw.
            int position = (Integer) v.getTag();

            for (int i = 0; i < items.get(position).paths.size(); i++) {
                String filepath = items.get(position).paths.get(i).toString();
                // The DAO keeps pictures and videos under different type strings, so a path ending
                // in "jpg" is deleted as "picture" and anything else as "video".
                if (filepath.endsWith("jpg")) {
                    deleteFilePath("picture", filepath);
                } else {
                    deleteFilePath("video", filepath);
                }
            }
            // Files are removed before the item so that the position still points at the right
            // group during the loop.
            items.remove(position);
            mAdapter.notifyDataSetChanged();
            // With nothing left to show, the screen closes instead of showing an empty grid.
            if (items.size() == 0) {
                finish();
            }
        }
    }

    private String TAG = "LocalPictureAndVideoActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up files added or removed while another screen was in
        // front, and purges rows for vanished files.
        items = initData();
        sort(items);
        mAdapter = new LocalPictureAndVideoAdapter(this, items, deleteImagOrVideo);
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // An empty result shows the placeholder, toasts, and closes the screen.
        if (items.isEmpty()) {
            noPicAndVid.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            ToastUtil.show(getApplicationContext(), R.string.thisCameraNoPicAndVideo, Toast.LENGTH_LONG);
            finish();
        }

    }

    // 销毁方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bubble sort in place, descending by the group key string; each outer pass moves the smallest
     * remaining key to the end.
     */
    private void sort(ArrayList<MyItem> items) {

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.size() - i - 1; j++) {
                MyItem pre = items.get(j);
                MyItem after = items.get(j + 1);
                // Swaps when the earlier key is smaller, so keys ["a","c","b"] become [c,a,b] and
                // then [c,b,a] in the first pass.
                if (pre.data.compareTo(after.data) < 0) {
                    MyItem temps;
                    temps = items.get(j);
                    items.set(j, items.get(j + 1));
                    items.set(j + 1, temps);
                }
            }
        }

    }

    /**
     * Converts both maps into MyItem entries; entry order here doesn't matter because sort
     * reorders them afterwards.
     */
    private ArrayList<MyItem> initData() {
        ArrayList<MyItem> items = new ArrayList<MyItem>();
        ListItem.clear();
        ListItem.add(initPicData());
        // A picture group and a video group with the same key come from different maps, so they
        // stay two separate items.
        ListItem.add(initVideoData());
        for (int i = 0; i < ListItem.size(); i++) {
            Map<String, ArrayList<String>> map = ListItem.get(i);

            Iterator<String> it = map.keySet().iterator();

            while (it.hasNext()) {
                MyItem item = new MyItem(this);
                String data = it.next().toString();
                item.data = data;
                item.paths = map.get(data);
                int fileType;
                // paths is never empty here, since each group is created holding its first path;
                // the first path alone decides the item's type.
                if (item.paths.get(0).endsWith("jpg")) {
                    fileType = MyItem.CAM_TYPE_PHOTO;
                } else {
                    fileType = MyItem.CAM_TYPE_VIDEO;
                }
                item.type = fileType;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns an empty map, never null, when the DAO gives no cursor, so initData can always
     * iterate it.
     */
    private Map<String, ArrayList<String>> initVideoData() {
        HashMap<String, ArrayList<String>> hsHashMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> times = new ArrayList<String>();
        Cursor cursor = localVideoPictureDao.queryAllPictureOrVideo(strDID, "video",
                application.getU_id());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                File file = new File(filepath);
                // 查看历史文件，如果文件不存在，则删除数据库记录，否则按文件名中的日期分组
                if (!file.exists()) {
                    localVideoPictureDao.deletePics(strDID, filepath, "video",
                            application.getU_id());
                } else {
                    // The key is the first ten characters of the file name after the last '/',
                    // e.g. "/x/ABCDEFGHIJKL.mp4" gives "ABCDEFGHIJ". A name shorter than ten
                    // characters makes substring throw.
                    String time = filepath.substring(filepath.lastIndexOf("/") + 1).substring(0, 10);
                    // times mirrors the map's key set; the first path for a key creates its list,
                    // and later paths append to it.
                    if (!times.contains(time)) {
                        times.add(time);
                        ArrayList<String> filepaths = new ArrayList<String>();
                        filepaths.add(filepath);
                        hsHashMap.put(time, filepaths);
                    } else {
                        hsHashMap.get(time).add(filepath);
                    }
                }
            }
            cursor.close();
            return hsHashMap;
        }
        return hsHashMap;
    }

    /**
     * Same grouping as initVideoData, applied to rows stored under the "picture" type.
     */
    private Map<String, ArrayList<String>> initPicData() {
        HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> times = new ArrayList<String>();
        Cursor cursor = localVideoPictureDao.queryAllPictureOrVideo(strDID, "picture",
                application.getU_id());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                File file = new File(filepath);
                // A row whose file no longer exists is deleted from the database, so it won't be
                // read on the next rebuild.
                if (!file.exists()) {
                    localVideoPictureDao.deletePics(strDID, filepath, "picture",
                            application.getU_id());
                } else {
                    String time = filepath.substring(filepath.lastIndexOf("/") + 1).substring(0, 10);
                    if (!times.contains(time)) {
                        times.add(time);
                        ArrayList<String> filepaths = new ArrayList<String>();
                        filepaths.add(filepath);
                        hashMap.put(time, filepaths);
                    } else {
                        hashMap.get(time).add(filepath);
                    }
                }
            }
            cursor.close();
            return hashMap;
        }
        return hashMap;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.ca_picturelist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // application must be set before the camera lookup and the DID read, which both come from
        // it.
        AppManager.getInstance().addActivity(this);
        application = MicroSmartApplication.getInstance();
        cameraDao = new CameraDao(this);
        camera = cameraDao.queryAllCameraByDid(application.getU_id(), application.getCameraDid());
        cameraName = camera.getName();
        strDID = application.getCameraDid();
        localVideoPictureDao = new LocalVideoPictureDao(this);
        // Created here because initData clears and fills it; it must exist before the first
        // onResume.
        ListItem = new ArrayList<Map<String, ArrayList<String>>>();
        mGridView = (GridView) findViewById(R.id.PicturesListView);
        noPicAndVid = (TextView) findViewById(R.id.noPicAndVid);
        deleteImagOrVideo = new DeleteImagOrVideo();
        mAdapter = new LocalPictureAndVideoAdapter(this, items, deleteImagOrVideo);
        mGridView.setAdapter(mAdapter);
        titleName = (TextView) findViewById(R.id.CameraName);
        titleName.setText(cameraName);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 每次长按，先将所有的缩略图设为未选中（即后面的删除按钮处于隐藏状态）
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).isSelected = false;
                }
                // Selecting the pressed item after clearing all others keeps at most one delete
                // button visible.
                items.get(position).isSelected = true;
                mAdapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the grid does not also deliver an
                // item click for it.
                return true;
            }
        });
        CaPictureListBack = (ImageButton) findViewById(R.id.CaPictureListBack);
        CaPictureListBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Does nothing for a path whose file is already gone, leaving its row for initData's purge.
     * Otherwise it deletes the database row first, then the file.
     */
    public void deleteFilePath(String type, String filepath) {
        File file = new File(filepath);
        if (file != null && file.exists()) {
            localVideoPictureDao.deletePics(strDID, filepath, type, MicroSmartApplication
                    .getInstance().getU_id());
            file.delete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // A tap on the selected item only clears the selection, hiding its delete button, rather
        // than opening the group.
        if (items.get(position).isSelected) {
            items.get(position).isSelected = false;
            mAdapter.notifyDataSetChanged();
        } else {
            String date = items.get(position).data;
            Intent intent = null;
            int type = items.get(position).type;

            if (type == MyItem.CAM_TYPE_PHOTO) {
                intent = new Intent(this, ShowLocalPicGridActivity.class);
            } else if (type == MyItem.CAM_TYPE_VIDEO) {
                intent = new Intent(this, ShowLocalPicGridActivity.class);
            }
            intent.putExtra("did", strDID);
            // The group's ArrayList of paths is passed as a serializable extra; "date" carries the
            // group key.
            intent.putExtra("list", items.get(position).paths);
            intent.putExtra("date", date);
            intent.putExtra("cameraName", cameraName);
            startActivity(intent);
            // Closing here means returning from the detail screen does not come back to this grid.
            finish();
        }

    }
}
