/*
 * Lets the user choose a device's default power-on light state for day and for night. onCreate
 * loads the device from the application singleton and looks up its YunSet, falling back to a new
 * empty one. It then registers a receiver on Constant.yunduoWireStatus_action and sizes a
 * SeekBarPressure to the screen width. Each of the four rows opens YunDuoSetRGBActivity and passes
 * that same action as "destination". Broadcasts on it with event 109 carry hue, saturation, light,
 * white and mode, which setOpenStatus stores as a comma-separated string in daymode or nightmode.
 */
package cc.miterio.wioi.yun.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.util.PhoneTool;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.yun.bo.YunSet;
import cc.miterio.wioi.yun.dao.YunSetDao;

public class WireStatusActivity extends Activity implements View.OnClickListener {

    private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
    private TextView titleleft, right, ivTitleName, dayLight, dayRgb, nightLight, nightRgb;
    //白天掉电前设备的状态
    private String daymode;
    //黑天掉电前设备的状态
    private String nightmode;
    //上电时间段
    private String nightTime;
    private Context context;
    //云朵设备
    private WifiDevices wifiDevice;
    //设备设置信息
    private YunSet yunSet;
    //数据库操作对象
    private YunSetDao yunSetDao;
    private MyReceiver receiver;
    private int mode = 1;
    private int phonewidth;
    private int phoneheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before content is set, so this call has to come
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        yunSetDao = new YunSetDao(context);
        wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
        if (wifiDevice != null) {
            // The lookup is keyed by the device uid and the application's U_id. Without a current
            // device, yunSet stays null until the fallback further down.
            yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), MicroSmartApplication.getInstance().getU_id());
        }
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.wirestatus);
        // 初始化控件
        initView();
        // Drops any earlier registration, so only one receiver listens on the action.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoWireStatus_action);
        //获取手机屏幕宽和高
        phonewidth = PhoneTool.getViewWandH(this)[0];
        phoneheight = PhoneTool.getViewWandH(this)[1];
        SeekBarPressure barPressure = (SeekBarPressure) findViewById(R.id.seek);
        // Bar size scales from a 640-pixel reference width. A 1080-pixel screen gives a height of
        // 1080*23/640 = 38 and a width of 1080*600/640 = 1012, with integer division dropping the
        // fractions.
        barPressure.setmScollBarHeight(phonewidth * 23 / 640);
        barPressure.setmScollBarWidth(phonewidth * 600 / 640);
        // 滑动监听，暂不处理
        barPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBarPressure, double progressLow,
                                          double progressHigh, int xprogressLow, int xprogressHigh, double height, double width) {
            }
        });
        // 设置初始状态，不移动滑动条是出于下面的默认值
        barPressure.setProgressLowInt(2);
        barPressure.setProgressHighInt(8);
        // The fallback keeps the getters below from running on null, so a device with no saved row
        // starts with whatever a fresh YunSet returns.
        if (yunSet == null) {
            yunSet = new YunSet();
        }
        daymode = yunSet.getDaymode();
        nightmode = yunSet.getNightmode();
        nightTime = yunSet.getNightmode();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the field before super.onDestroy keeps the receiver from
        // outliving the activity.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        dayLight = (TextView) findViewById(R.id.dayLight);
        dayLight.setOnClickListener(this);
        dayRgb = (TextView) findViewById(R.id.dayRgb);
        dayRgb.setOnClickListener(this);
        nightLight = (TextView) findViewById(R.id.nightLight);
        nightLight.setOnClickListener(this);
        nightRgb = (TextView) findViewById(R.id.nightRgb);
        nightRgb.setOnClickListener(this);
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setVisibility(View.GONE);
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.GONE);
        titleleft = (TextView) findViewById(R.id.titleleft);
        titleleft.setVisibility(View.VISIBLE);
        titleleft.setText("取消");
        titleleft.setOnClickListener(this);
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText("默认上电状态");
        right = (TextView) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText("保存");
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                save();
                break;
            case R.id.titleleft:
                finish();
                break;
            case R.id.dayLight:
            {
                Intent intent = new Intent(context, YunDuoSetRGBActivity.class);
                // Each row sends two extras: defaultShow is 2 for the Light rows and 1 for the Rgb
                // rows, and mode is 1 for day and 2 for night.
                intent.putExtra("defaultShow", 2);
                intent.putExtra("mode", 1);
                intent.putExtra("destination", Constant.yunduoWireStatus_action);
                startActivity(intent);
            }

                break;
            case R.id.dayRgb:
            {

                Intent intent = new Intent(context, YunDuoSetRGBActivity.class);
                intent.putExtra("defaultShow", 1);
                intent.putExtra("mode", 1);
                intent.putExtra("destination", Constant.yunduoWireStatus_action);
                startActivity(intent);
            }
                break;
            case R.id.nightLight:
            {
                Intent intent = new Intent(context, YunDuoSetRGBActivity.class);
                intent.putExtra("defaultShow", 2);
                intent.putExtra("mode", 2);
                intent.putExtra("destination", Constant.yunduoWireStatus_action);
                startActivity(intent);
            }
                break;
            case R.id.nightRgb:
            {
                Intent intent = new Intent(context, YunDuoSetRGBActivity.class);
                intent.putExtra("defaultShow", 1);
                intent.putExtra("mode", 2);
                intent.putExtra("destination", Constant.yunduoWireStatus_action);
                startActivity(intent);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Only mode 1 or 2 updates a field; any other value, such as the -1 used when the extra is
     * missing, leaves both unchanged. For example, h=120, s=50, l=80, v=0 with mode 1 sets daymode
     * to "120,50,80,0".
     */
    private void setOpenStatus(int h, int s, int l, int v, int mode) {
        if (mode == 1) {
            daymode = "";
            daymode = h + "," + s + "," + l + "," + v;
        }
        if (mode == 2) {
            nightmode = "";
            nightmode = h + "," + s + "," + l + "," + v;

        }


    }

    private void save() {


    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1. A broadcast without colour values therefore stores -1
            // in their places, and one without mode changes nothing.
            int event = intent.getIntExtra("event", -1);
            int h = intent.getIntExtra("hue", -1);
            int s = intent.getIntExtra("saturation", -1);
            int l = intent.getIntExtra("light", -1);
            int v = intent.getIntExtra("white", -1);
            int mode = intent.getIntExtra("mode", -1);
            if (event == 109) {
                setOpenStatus(h, s, l, v, mode);
            }
        }

    }


}
