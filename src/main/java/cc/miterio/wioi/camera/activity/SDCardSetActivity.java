/*
 * Fragment that shows the camera's SD-card capacity and status, offers formatting, and holds the
 * periodic-recording switch. onCreateView shows a spinner and registers itself with BridgeService.
 * It then asks the native layer for the recording parameters. The reply arrives in
 * callBackRecordSchParams, which fills sdcardBean and posts PARAMS to the handler, so the views
 * are updated on the handler's thread. A runnable dismisses the spinner after TIMEOUT if no reply
 * has come. sdcardBean is the shared state: the callback fills it, the checkbox edits it, and
 * setSDCardSchedule sends it back.
 */
package cc.miterio.wioi.camera.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.bo.SdcardBean;
import cc.miterio.wioi.camera.bo.SystemValue;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.ToastUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * 该类实现功能：
 * 对用于摄像头的sdcard的信息进行查看（其中包括总容量，剩余容量，状态，格式化的功能）
 * 周期启动录像的功能
 */
public class SDCardSetActivity extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BridgeService.SDCardInterface {

    private View mView;
    private TextView tvSdTotal = null;
    private TextView tvSdRemain = null;
    private TextView tvSdStatus = null;
    private Button btnFormat = null;
    private CheckBox RegularVideo = null;
    private EditText editRecordLength = null;
    @SuppressWarnings("unused")
    private CheckBox cbxRecordTime = null;
    private String strDID = null;

    /**
     * Holds the last parameters reported by the camera plus local checkbox edits; created in
     * onCreateView before the request so the callback has somewhere to write.
     */
    private SdcardBean sdcardBean;

    //提示对话框
    private ProgressDialog progressDialog = null;


    /**
     * Set when parameters arrive, so the timeout runnable leaves the dialog alone.
     */
    private boolean successFlag = false;

    final private int FAILED = 0;
    final private int SUCCESS = 1;

    final private int PARAMS = 2;

    /**
     * Milliseconds to wait for the parameter reply before dismissing the spinner.
     */
    final private int TIMEOUT = 3000;

    private String cameraName;

    /**
     * Bound to the thread that constructs the fragment; callbacks post here instead of touching
     * views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached when a set-params result of SUCCESS is forwarded; FAILED has no case, so
                // a failure shows nothing.
                case SUCCESS:
                    ToastUtil.show(getActivity(), R.string.SDCardSetSucceed, Toast.LENGTH_LONG);
                    break;
                // Marks success before dismissing, so the pending timeout runnable becomes a
                // no-op. It then renders the stored capacities with an "MB" suffix.
                case PARAMS:
                    successFlag = true;
                    progressDialog.dismiss();
                    tvSdTotal.setText(sdcardBean.getSdtotal() + "MB");
                    tvSdRemain.setText(sdcardBean.getSdfree() + "MB");


                    if (sdcardBean.getRecord_time_enable() == 1) {
                        // Setting the checkbox also fires onCheckedChanged, which writes the same
                        // value back into sdcardBean.
                        RegularVideo.setChecked(true);
                    } else {
                        RegularVideo.setChecked(false);
                    }


                    // Status 1 shows the SD-card text, 2 the recording text, and any other value
                    // the no-card text.
                    if (sdcardBean.getRecord_sd_status() == 1) {
                        tvSdStatus.setText(R.string.SDCard);
                    } else if (sdcardBean.getRecord_sd_status() == 2) { // 正在录像
                        tvSdStatus.setText(R.string.videoing);
                    } else {//无SD卡
                        tvSdStatus.setText(R.string.noSDCard);
                    }
                    break;
            }
        }
    };
    /**
     * Runs TIMEOUT ms after the request; if no parameters have arrived by then, it just closes the
     * spinner and leaves the fields unfilled.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (!successFlag) {
                successFlag = false;
                progressDialog.dismiss();
            }
        }
    };


    /**
     * Sends the bean's recording settings to the camera, forcing record_timer to 15 first and
     * keeping the other values from the last callback or checkbox change.
     */
    public void setSDCardSchedule() {

        sdcardBean.setRecord_timer(15);
        // After the four bean values, -1 is passed for each of the 21 positions that the callback
        // reports as the seven days' start, stop and enable values.
        NativeCaller.PPPPSDRecordSetting(strDID, sdcardBean.getRecord_conver_enable(),
                sdcardBean.getRecord_timer(), sdcardBean.getRecord_size(), sdcardBean
                        .getRecord_time_enable(), -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // strDID and cameraName must be read here, before onCreateView sends the request with
        // strDID.
        getDataFromOther();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.ca_sdcardset, container, false);
        // The spinner is shown before the request and is closed either by the PARAMS branch or by
        // the timeout runnable.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.SD_Params));
        progressDialog.show();
        // The bean is created before registering with BridgeService and sending the request, so an
        // early callback has a bean to write into.
        sdcardBean = new SdcardBean();
        handler.postDelayed(runnable, TIMEOUT);//参数获取超时则停止
        findView();
        setLister();
        // Registering before the request ensures the reply is delivered to this fragment's
        // callbacks.
        BridgeService.setSDCardInterface(this);
        // 请求录像参数，结果由 callBackRecordSchParams 返回
        NativeCaller.PPPPGetSystemParams(strDID, 22);
        return mView;
    }

    private void findView() {
        tvSdTotal = (TextView) mView.findViewById(R.id.SDCardTotalCapacity);
        tvSdRemain = (TextView) mView.findViewById(R.id.SDCardRemainCapacity);
        tvSdStatus = (TextView) mView.findViewById(R.id.SDCardStatus);
        btnFormat = (Button) mView.findViewById(R.id.FormattingBtn);
        RegularVideo = (CheckBox) mView.findViewById(R.id.RegularVideo);
    }

    private void setLister() {
        btnFormat.setOnClickListener(this);
        RegularVideo.setOnCheckedChangeListener(this);
    }

    /**
     * Both values come from static fields in SystemValue, so they reflect whichever device was
     * selected last.
     */
    private void getDataFromOther() {
        strDID = SystemValue.deviceId;
        cameraName = SystemValue.deviceName;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FormattingBtn:
                showFormatDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.RegularVideo:
                // Only the local bean changes; nothing reaches the camera until setSDCardSchedule
                // is called.
                if (isChecked) {
                    sdcardBean.setRecord_time_enable(1);
                } else {
                    sdcardBean.setRecord_time_enable(0);
                }
                break;
        }
    }

    private void showFormatDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage(getString(R.string.isFormatSD));
        ad.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                // The format command is sent only after confirmation; no completion callback for
                // it is handled in this class.
                NativeCaller.FormatSD(strDID);
                dialoginterface.dismiss();
            }
        });
        ad.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        ad.create().show();
    }


    //-------------------------------------------------------回调函数--------------------------------------------------------------------------------

    /**
     * 录像设置回调函数
     *
     * @param did
     * @param record_cover_enable
     * @param record_timer
     * @param record_size
     * @param record_time_enable      周期启动录像
     * @param record_schedule_sun_0   计划启动录像（周日开始录像）
     * @param record_schedule_sun_1   计划启动录像（周日停止录像）
     * @param record_schedule_sun_2   计划启动录像（周日使能）
     * @param record_schedule_mon_0   计划启动录像（周一开始录像）
     * @param record_schedule_mon_1   计划启动录像（周一停止录像）
     * @param record_schedule_mon_2   计划启动录像（周一使能）
     * @param record_schedule_tue_0   计划启动录像（周二开始录像）
     * @param record_schedule_tue_1   计划启动录像（周二停止录像）
     * @param record_schedule_tue_2   计划启动录像（周二使能）
     * @param record_schedule_wed_0   计划启动录像（周三开始录像）
     * @param record_schedule_wed_1   计划启动录像（周三停止录像）
     * @param record_schedule_wed_2   计划启动录像（周三使能）
     * @param record_schedule_thu_0   计划启动录像（周四开始录像）
     * @param record_schedule_thu_1   计划启动录像（周四停止录像）
     * @param record_schedule_thu_2   计划启动录像（周四使能）
     * @param record_schedule_fri_0   计划启动录像（周五开始录像）
     * @param record_schedule_fri_1   计划启动录像（周五停止录像）
     * @param record_schedule_fri_2   计划启动录像（周五使能）
     * @param record_schedule_sat_0   计划启动录像（周六开始录像）
     * @param record_schedule_sat_1   计划启动录像（周六停止录像）
     * @param record_schedule_sat_2   计划启动录像（周六使能）
     * @param record_sd_status        SD卡状态
     * @param sdtotal                 总容量
     * @param sdfree                  剩余容量
     */
    @Override
    public void callBackRecordSchParams(String did, int record_cover_enable,
                                        int record_timer, int record_size, int record_time_enable,
                                        int record_schedule_sun_0, int record_schedule_sun_1, int record_schedule_sun_2,
                                        int record_schedule_mon_0, int record_schedule_mon_1, int record_schedule_mon_2,
                                        int record_schedule_tue_0, int record_schedule_tue_1, int record_schedule_tue_2,
                                        int record_schedule_wed_0, int record_schedule_wed_1, int record_schedule_wed_2,
                                        int record_schedule_thu_0, int record_schedule_thu_1, int record_schedule_thu_2,
                                        int record_schedule_fri_0, int record_schedule_fri_1, int record_schedule_fri_2,
                                        int record_schedule_sat_0, int record_schedule_sat_1, int record_schedule_sat_2,
                                        int record_sd_status, int sdtotal, int sdfree) {
        // Only the cover, timer, size, time-enable, status and capacity values are kept; the 21
        // schedule values are not stored.
        sdcardBean.setDid(did);
        sdcardBean.setRecord_conver_enable(record_cover_enable);
        sdcardBean.setRecord_timer(record_timer);
        sdcardBean.setRecord_size(record_size);
        sdcardBean.setRecord_time_enable(record_time_enable);
        sdcardBean.setRecord_sd_status(record_sd_status);
        sdcardBean.setSdtotal(sdtotal);
        sdcardBean.setSdfree(sdfree);
        // View updates are handed to the handler rather than done in this callback.
        handler.sendEmptyMessage(PARAMS);


    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {
        // Results for other devices are ignored. The result value itself becomes the message code,
        // so 1 shows the success toast and 0 matches no case.
        if (strDID.equals(did)) {
            handler.sendEmptyMessage(result);
        }
    }
}
