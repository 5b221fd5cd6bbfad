/*
 * Runs a music player screen for one device. It shows the stored play state, track name, volume
 * and cycle mode, and turns taps, spinner choices and seek-bar releases into control commands.
 * Most commands go through musicControl, which builds a byte message with DMBase and hands it to
 * DmAction under the musicControl action. State comes back by two routes: broadcasts caught by
 * MyReceiver, and CmdListenerManage callbacks that post to statusListenHandler. Both routes end in
 * refresh, which rereads the DAOs and redraws the screen. The receiver is registered in initView
 * and the listeners in onResume, and all of them are removed in onDestroy.
 */
package cc.miterio.wioi.yun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DMBase;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.DmAction;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.bo.DeviceStatus;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;
import cc.miterio.wioi.zlistview.MActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearly every method dereferences wifiDevice without a null check, so initView must have set it
 * before any click, broadcast or callback arrives.
 */
public class MusicPlayerActivity extends BaseFragmentActivity implements View.OnClickListener, ICmdListener.CLListener, ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener, ICmdListener.YunduoDfChangeListener, ICmdListener.DNListener {
    private Context context;
    private DeviceStatusDao deviceStatusDao;
    private WifiDevicesDao wifiDevicesDao;
    private DeviceStatus deviceStatus;
    // 定义下拉列表选择框
    private Spinner spinnertype;
    private Spinner spinnermodel;
    private LinearLayout progress_bar;
    private LinearLayout progress_bar2;
    private TextView now_music_name_tv;
    private ImageView icon;
    private DMBase base = new DMBase();
    /**
     * refresh overwrites this from the stored currentOrder unless currentType is 2. onClick treats
     * 0 and 2 the same as 3, as not playing.
     */
    private int musicStatus = 3;// 播放状态 :1.播放,3.暂停
    private TextView ivTitleName;
    private String currentPlayMusicName = "";
    /**
     * -1 means no volume is known yet, and refresh then leaves the seek bar where it is.
     */
    private int currentVolume = -1;
    /**
     * playModel holds the cycle mode read from DeviceStatus. CYCLEMODEL is the mode sent with play
     * commands; it starts at 4 and is kept in step with the mode spinner.
     */
    private int playModel = 0;
    private int CYCLEMODEL = 4;
    private SeekBar music_seekbar;
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private ImageView musicplay;
    private ImageView last_music;
    private ImageView next_music;
    private ImageView music_volumn_mute;
    private ImageView music_volumn_max;
    private MyReceiver receiver;
    private WifiDevices wifiDevice;
    private MicroSmartApplication wa;
    private MyAdapter adapter;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private Dialog progDialog;
    private LinearLayout outline;
    private TextView error_tips;
    private DmAction dmAction;
    /**
     * These lists back the two spinners and are filled in init. Their order fixes the spinner
     * positions that the selection listeners and refresh depend on.
     */
    List<Simple> type = new ArrayList<Simple>();
    List<Simple> model = new ArrayList<Simple>();

    @Override
    protected int getContentViewID() {
        return R.layout.musicplayer;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.musicplayer);
        context = this;
        wa = MicroSmartApplication.getInstance();
        wa.setCurrentActivityFlag(Constant.MUSICPLAYERACTIVITY);
        init();
        dmAction = new DmAction(context);
        deviceStatusDao = new DeviceStatusDao(context);
        // The device comes from the launching intent, or else from the application-wide device
        // when the extra is absent.
        wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
        if (wifiDevice == null) {
            wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
        }
        wifiDevicesDao = new WifiDevicesDao(context);
        // The adapter is kept in a field so that handler can reattach it later.
        adapter = new MyAdapter(context, type);
        spinnertype.setPopupBackgroundResource(R.drawable.bj);
        spinnertype.setAdapter(adapter);
        spinnertype.setOnItemSelectedListener(new TOnItemSelectedListenerImpl());
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnRight.setImageResource(R.drawable.edit);
        MyAdapter adapter2 = new MyAdapter(context, model);
        spinnermodel.setPopupBackgroundResource(R.drawable.bj);
        spinnermodel.setAdapter(adapter2);
        spinnermodel.setOnItemSelectedListener(new MOnItemSelectedListenerImpl());

        // Maps a cycle mode to a spinner position, as refresh does: mode 3 goes to position 0, 2
        // to 1, 1 to 2 and 4 to 3.
        if (playModel == 1) {
            spinnermodel.setSelection(2);
            CYCLEMODEL = 1;
        } else if (playModel == 2) {
            spinnermodel.setSelection(1);
            CYCLEMODEL = 2;
        } else if (playModel == 3) {
            spinnermodel.setSelection(0);
            CYCLEMODEL = 3;
        } else if (playModel == 4) {
            spinnermodel.setSelection(3);
            CYCLEMODEL = 4;
        }
        // Listens for results of musicControl commands; the receiver is unregistered in onDestroy.
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, Constant.musicControl_action);
    }

    /**
     * Binds views and fills the spinner lists. It must run before anything else in initView
     * touches spinnertype, spinnermodel or the buttons.
     */
    private void init() {
        icon = (ImageView) findViewById(R.id.icon);
        progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
        progress_bar2 = (LinearLayout) findViewById(R.id.progress_bar2);
        music_seekbar = (SeekBar) findViewById(R.id.music_seekbar);
        music_seekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        now_music_name_tv = (TextView) findViewById(R.id.now_music_name_tv);
        ivTitleName.setText("音乐播放");
        spinnertype = (Spinner) findViewById(R.id.spinnertype);
        spinnermodel = (Spinner) findViewById(R.id.spinnermodel);
        last_music = (ImageView) findViewById(R.id.last_music);
        last_music.setOnClickListener(this);
        musicplay = (ImageView) findViewById(R.id.musicplay);
        musicplay.setOnClickListener(this);
        next_music = (ImageView) findViewById(R.id.next_music);
        next_music.setOnClickListener(this);
        music_volumn_mute = (ImageView) findViewById(R.id.music_volumn_mute);
        music_volumn_mute.setOnClickListener(this);
        music_volumn_max = (ImageView) findViewById(R.id.music_volumn_max);
        music_volumn_max.setOnClickListener(this);
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleBtnRight.setOnClickListener(this);
        outline = (LinearLayout) findViewById(R.id.outline);
        error_tips = (TextView) findViewById(R.id.error_tips);
        // Positions 0 to 3 are shuffle, in order, repeat one and play one.
        // MOnItemSelectedListenerImpl sends cycle modes 3, 2, 1 and 4 for them.
        model.add(new Simple("随机播放", R.drawable.random_play));
        model.add(new Simple("按序播放", R.drawable.repeat));
        model.add(new Simple("单曲循环", R.drawable.one_repeat));
        model.add(new Simple("单曲播放", R.drawable.signalplay));
        type.add(new Simple("云朵歌曲", R.drawable.yunmusic));
        type.add(new Simple("手机歌曲", R.drawable.phonemusic));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            case R.id.ivTitleBtnRight:
                Intent intent = new Intent();
                intent.putExtra("wifiDevice", wifiDevice);
                intent.setClass(context, MActivity.class);
                startActivity(intent);
                break;
            case R.id.last_music:
                // Action 1 switches track with value 2 here and value 3 for next_music. No path or
                // name is needed.
                musicControl(1, 2, 1, "", "");
                break;
            // Both branches rebuild the command from the last track stored for this user and
            // device, not from the screen. If nothing is stored, or the path lacks "/" or ".mp3",
            // nothing is sent and musicStatus stays as it was.
            case R.id.musicplay:// 播放或暂停
                if (musicStatus == 1) {// 发送停止指令就可以
                    deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                    if (deviceStatus != null) {
                        if (deviceStatus.getLastMusicName() != null && !"".equals(deviceStatus.getLastMusicName())) {
                            String musicPath = deviceStatus.getLastMusicName();
                            // Example: for "/music/song.mp3", k is the index of the last "/" and e
                            // the index of ".mp3", so substring(k + 1, e) gives "song".
                            int k = musicPath.lastIndexOf("/");
                            int e = deviceStatus.getLastMusicName().indexOf(".mp3");
                            if (k >= 0 && e >= 0) {
                                String musicName = musicPath.substring(k + 1, e);
                                musicplay.setImageResource(R.drawable.media_pause);
                                // Value 0 with action 2 is sent when playing, and musicStatus
                                // becomes 3. The other branch sends value 1 and sets musicStatus
                                // to 1.
                                musicControl(2, 0, CYCLEMODEL, musicPath, musicName);
                                musicStatus = 3;
                            }
                        }
                    }
                } else if (musicStatus == 3 || musicStatus == 2 || musicStatus == 0) {// 发送播放指令
                    deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                    if (deviceStatus != null) {
                        if (deviceStatus.getLastMusicName() != null && !"".equals(deviceStatus.getLastMusicName())) {
                            String musicPath = deviceStatus.getLastMusicName();
                            int k = musicPath.lastIndexOf("/");
                            int e = deviceStatus.getLastMusicName().indexOf(".mp3");
                            if (k >= 0 && e >= 0) {
                                String musicName = musicPath.substring(k + 1, e);
                                musicplay.setImageResource(R.drawable.media_play);
                                musicControl(2, 1, CYCLEMODEL, musicPath, musicName);
                                musicStatus = 1;
                            }
                        }
                    }
                }
                break;
            case R.id.next_music:
                musicControl(1, 3, 1, "", "");
                break;
            case R.id.music_volumn_mute:
                // Mute and max send volume 0 and 255 on the device scale, and move the bar to the
                // matching 0 and 100 ends.
                musicControl(3, 0, 1, "", "");
                music_seekbar.setProgress(0);
                break;
            case R.id.music_volumn_max:
                musicControl(3, 255, 1, "", "");
                music_seekbar.setProgress(100);
                break;
        }
    }

    /**
     * 音乐播放
     *
     * @param actionType 1.切歌 2.播放或暂停 3.音量 4.播放模式
     */
    private void musicControl(int actionType, int value, int cycleModel, String path, String musicName) {
        // A volume change leaves the icon and progress bar alone. Other actions stop the rotating
        // icon and show progress_bar until a reply broadcast in MyReceiver hides it again.
        if (actionType != 3) {
            icon.clearAnimation();
            icon.setImageResource(R.drawable.music_animation2);
            progress_bar.setVisibility(View.VISIBLE);
        }
        // The session id stays 0 unless SocketModel reports mode 2 for this device, in which case
        // the application's session id is sent.
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] dm = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, actionType, value, path, cycleModel, musicName);
        dmAction.dmControl(dm, wifiDevice, Constant.musicControl_action,true,4);
    }

    /**
     * Message 0 is posted by MyReceiver on event 101 and reattaches the adapter so the type
     * spinner redraws its rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    spinnertype.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Rereads everything from storage and redraws: the device record, its DeviceStatus, the
     * connection state from DeviceStatusManage, then the overlay, play icon, track name, volume
     * bar and mode spinner.
     */
    private void refresh() {
        // A stored copy of the device replaces the in-memory one only when the query finds it.
        // Otherwise the intent's device is kept.
        WifiDevices storedDevice = wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(), wa.getU_id());
        if (storedDevice != null) {
            wifiDevice = storedDevice;
        }
        if (wifiDevice != null && !"".equals(wifiDevice)) {
            deviceStatus = deviceStatusDao.queryDeviceStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
        }
        if (deviceStatus != null) {
            // A stored currentType of 2 leaves musicStatus as set locally by the last tap.
            if (deviceStatus.getCurrentType() != 2) {
                musicStatus = deviceStatus.getCurrentOrder();
            }
            if (deviceStatus.getLastMusicName() != null && !"".equals(deviceStatus.getLastMusicName())) {
                int k = deviceStatus.getLastMusicName().lastIndexOf("/");
                int e = deviceStatus.getLastMusicName().indexOf(".mp3");
                if (k >= 0 && e >= 0) {
                    currentPlayMusicName = deviceStatus.getLastMusicName().substring(k + 1, e);
                }
            }
            // A stored volume of -1 leaves currentVolume at its last value, which keeps the bar
            // from jumping.
            if (deviceStatus.getVolume() != -1) {
                currentVolume = deviceStatus.getVolume();
            }
            playModel = deviceStatus.getCycleMode();
        }
        // With no entry in the status map, wifiDeviceStatus keeps its previous value, which is 0
        // before anything is stored.
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null) {
            wifiDeviceStatus = status;
        }
        if ((wifiDeviceStatus == 0 || wifiDeviceStatus == 1) && status != null) {
            wifiDeviceStatus = status;
        }
        // Any state other than 0 or 1 shows the overlay. State 2 gets the device-offline text, 4
        // gets the timeout text, and all others get the still-connecting text.
        if (wifiDeviceStatus != 0 && wifiDeviceStatus != 1) {// 离线
            icon.clearAnimation();
            icon.setImageResource(R.drawable.music_animation2);
            musicplay.setImageResource(R.drawable.media_pause);
            outline.setVisibility(View.VISIBLE);
            if (wifiDeviceStatus == 2) {
                error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
            } else if (wifiDeviceStatus == 4) {
                error_tips.setText("连接超时");
            } else {
                error_tips.setText("正在努力连接中");
            }
        } else {
            outline.setVisibility(View.GONE);
            // The icon rotates only when musicStatus is 1 and the device status is not 2.
            // Otherwise the animation is cleared and the static image and pause button are shown.
            if (wifiDevice.getStatus() == 2 || musicStatus != 1) {
                icon.clearAnimation();
                icon.setImageResource(R.drawable.music_animation2);
                musicplay.setImageResource(R.drawable.media_pause);
            } else {
                musicplay.setImageResource(R.drawable.media_play);
                Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                icon.startAnimation(operatingAnim);
                icon.setImageResource(R.drawable.music_animation);
            }
        }
        now_music_name_tv.setText(currentPlayMusicName);
        if (currentVolume != -1) {
            // Converts the device volume from 0..255 to a 0..100 percentage, rounded, so 128 becomes
            // 50, 0 stays 0 and 255 becomes 100. currentVolume stays on the 0..255 scale.
            int percent = (int) Math.round(currentVolume * 100 / 255.0);
            music_seekbar.setProgress(percent);
        }
        // Same mode-to-position mapping as initView. Any playModel outside 1 to 4 leaves the
        // spinner and CYCLEMODEL unchanged.
        if (playModel == 1) {
            spinnermodel.setSelection(2);
            CYCLEMODEL = 1;
        } else if (playModel == 2) {
            spinnermodel.setSelection(1);
            CYCLEMODEL = 2;
        } else if (playModel == 3) {
            spinnermodel.setSelection(0);
            CYCLEMODEL = 3;
        } else if (playModel == 4) {
            spinnermodel.setSelection(3);
            CYCLEMODEL = 4;
        }
    }

    /**
     * Handles broadcasts on the musicControl action. flag and event pick the branch, and receData
     * carries the raw reply for flag 1009.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("event", -1);
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            if (flag == 255) {// 设备状态监听
                // Only a status of 2 for this device's uid hides the progress bar and redraws.
                // Other values and other devices are ignored.
                if (event == 267) {
                    int deviceStatus = intent.getIntExtra("deviceStatus", -1);
                    String deviceId = intent.getStringExtra("uid");
                    if (deviceId != null && deviceId.equals(wifiDevice.getUid())) {
                        if (deviceStatus == 2) {
                            progress_bar.setVisibility(View.INVISIBLE);
                            refresh();
                        }
                    }
                }
            } else if (flag == 1009) {
                if (receData != null) {
                    // Byte 22 is read unsigned through the mask, so a byte such as 0xF0 gives 240
                    // and not -16. A value of 8 shows the offline overlay, and every other value
                    // hides it. The progress bar is hidden in every case.
                    int status = receData[22]&0x000000ff;
                    if (status == 8) {
                        error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
                        outline.setVisibility(View.VISIBLE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    } else if (status == 1) {
                        outline.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    } else {
                        outline.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With no reply bytes, event 1001 shows the server-unreachable text, 1000
                    // hides the overlay and 1002 shows the offline text. Each of these hides the
                    // progress bar.
                    if (event == 1001) {
                        error_tips.setText("无法连接服务器,请检查网络连接");
                        outline.setVisibility(View.VISIBLE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                    if (event == 1000) {
                        outline.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                    if (event == 1002) {
                        error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
                        outline.setVisibility(View.VISIBLE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Event 100 is checked whatever the flag. It plays the path and name from the intent
            // with the current CYCLEMODEL, building the command directly instead of through
            // musicControl, so the icon is not reset.
            if (event == 100) {
                String name = intent.getStringExtra("name");
                String path = intent.getStringExtra("path");
                progress_bar.setVisibility(View.VISIBLE);
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                byte[] dm = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, 2, 1, path, CYCLEMODEL, name);
                dmAction.dmControl(dm, wifiDevice, Constant.musicControl_action,true,4);
            } else if (event == 101) {// 刷新列表
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        wa.setCurrentActivityFlag(Constant.MUSICPLAYERACTIVITY);
        // Removing before adding keeps a repeated resume from registering this activity twice with
        // the same listener list.
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
        CmdListenerManage.getInstance().addClListener(this);
        CmdListenerManage.getInstance().addDataUpdateListener(this);
        CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
        CmdListenerManage.getInstance().addNetChangeListener(this);
        CmdListenerManage.getInstance().addDnListener(this);
        // refresh runs on every resume, so changes made on other screens, such as MActivity or
        // PhoneMusicActivity, show up on return.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and all five listeners are dropped here, so no callback reaches this
        // activity after it is destroyed.
        BroadcastUtil.unregisterBroadcast(receiver, context);
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
    }

    private class TOnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
        // 选择监听
        public void onItemSelected(AdapterView<?> parent, View view, int posititon, long id) {
            // The first selection callback is skipped through Tonb. After that, picking the phone
            // entry opens PhoneMusicActivity, and the cloud entry does nothing.
            if (Tonb) {
                String value = type.get(posititon).getName();
                if (value.equals("手机歌曲")) {
                    Intent intent = new Intent(context, PhoneMusicActivity.class);
                    startActivity(intent);
                } else if (value.equals("云朵歌曲")) {

                }
            }
            Tonb = true;
        }

        // 没有选中时的处理
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private Boolean Tonb = false;
    private Boolean moBoolean = false;

    private class MOnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
        // 选择监听
        public void onItemSelected(AdapterView<?> parent, View view, int posititon, long id) {
            // moBoolean skips the first selection callback so that no mode command goes out when
            // the spinner first settles. Later selections send action 4 and update CYCLEMODEL.
            if (moBoolean) {
                if (posititon == 0) {
                    musicControl(4, -1, 3, "", "");// 随机播放
                    CYCLEMODEL = 3;
                } else if (posititon == 1) {
                    musicControl(4, -1, 2, "", "");// 按序播放
                    CYCLEMODEL = 2;
                } else if (posititon == 2) {
                    // Repeat-one is the only choice that sends value 11; the others send -1. The
                    // mode itself travels in the cycleModel argument.
                    musicControl(4, 11, 1, "", "");// 单曲循环
                    CYCLEMODEL = 1;
                } else if (posititon == 3) {
                    musicControl(4, -1, 4, "", "");// 单曲播放
                    CYCLEMODEL = 4;
                }
            }
            moBoolean = true;
        }

        // 没有选中时的处理
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Only the release of the thumb sends a volume command. Changes during dragging and the start
     * of a touch do nothing.
     */
    public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Turns the 0..100 bar position into the device's 0..255 volume scale, truncating the
            // result. For example, 50 becomes 50 * 255 / 100 = 127 and 100 becomes 255. The command
            // is only sent when the finger lifts, not on every change.
            musicControl(3, progress * 255 / 100, 1, "", "");
        }
    }

    private static final int statusChangeRefreshWhat = 1;
    /**
     * Funnels listener callbacks into refresh on the thread that built the activity, since the
     * callbacks may arrive on other threads and refresh touches views.
     */
    private Handler statusListenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case statusChangeRefreshWhat:
                    refresh();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Last known connection state of the device. It starts at 0 and keeps its value across
     * refreshes when the status map has no entry.
     */
    private int wifiDeviceStatus;
    @Override
    public void onYunduoDfChangeListener(String uid, byte[] cmd, int success) {
        // Only success values 2 and 3 for this device trigger a redraw.
        if (success == 2 || success == 3) {
            if (uid != null && uid.equals(wifiDevice.getUid())) {
                statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
            }
        }
    }


    @Override
    public void onNetChange() {

    }

    @Override
    public void onDataUpdate(String uid, int event) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);

        }
    }

    @Override
    public void onLoginDevice(String uid, int status) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);

        }
    }

    @Override
    public void onDeviceNetStatus(String uid, int status) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);

        }
    }

    /**
     * Each message starts the pulse on one image and queues the next message 200 ms later. Message
     * 1 starts a cascade through images 1 to 5 that stops after 5.
     */
    private Handler handled = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handled.removeMessages(1);
                    handled.sendEmptyMessageDelayed(2, 200);
                    alpha_vtog(imageView1);
                    break;
                case 2:
                    alpha_vtog(imageView2);
                    imageView2.setVisibility(View.VISIBLE);
                    handled.removeMessages(2);
                    handled.sendEmptyMessageDelayed(3, 200);
                    break;
                case 3:
                    alpha_vtog(imageView3);
                    imageView3.setVisibility(View.VISIBLE);
                    handled.removeMessages(3);
                    handled.sendEmptyMessageDelayed(4, 200);
                    break;
                case 4:
                    alpha_vtog(imageView4);
                    imageView4.setVisibility(View.VISIBLE);
                    handled.removeMessages(4);
                    handled.sendEmptyMessageDelayed(5, 200);
                    break;
                case 5:
                    handled.removeMessages(5);
                    alpha_vtog(imageView5);
                    imageView5.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Scales the view from nothing to 1.2 times its size around its centre over 800 ms after a 100
     * ms offset, then reverses and repeats without end.
     */
    private void alpha_vtog(View v) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(800);// 动画时间
        scaleAnimation.setStartOffset(100);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        v.setAnimation(scaleAnimation);
        v.startAnimation(scaleAnimation);
    }
}
