/*
 * Lets the user set a new password for a Wi-Fi device passed in through the launching intent, then
 * shows the device's answer. initView builds the title bar and the two fields, reads the device,
 * and registers a receiver on the Constant.EditWifiPassActivity action. The save handler checks
 * both entries, builds a control packet with MDBase and gives it to MDAction under that same
 * action key. Replies come back as broadcasts whose flag, event and payload show or hide the
 * outline error banner. onDestroy unregisters the receiver.
 */
package cc.miterio.wioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.MDAction;
import cc.miterio.wioi.core.MDBase;
import cc.miterio.wioi.data.SocketModel;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.io.UnsupportedEncodingException;

public class EditWifiPassActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
    private Context context;
    private TextView error_tips, right,ivTitleName;
    private LinearLayout outline;
    private EditText password, passwordagain;// wifi密码和再输入一次
    private MDAction mdAction;
    private WifiDevices wifiDevice;// wifi
    private MyReceiver myReceiver;

    @Override
    protected int getContentViewID() {
        return R.layout.editwifi_pass;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        initLayout();
        mdAction = new MDAction(context, 2);
        // The device's uid is used twice later: to pick the session mode and to address the
        // packet.
        wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
        // Drops any earlier receiver before making a new one, so a repeated initView does not
        // leave two receivers answering the same reply.
        if (myReceiver != null) {
            BroadcastUtil.unregisterBroadcast(myReceiver, context);
            myReceiver = null;
        }
        myReceiver = new MyReceiver();
        // 注册接收广播
        BroadcastUtil.recBroadcast(myReceiver, context, Constant.EditWifiPassActivity);
    }

    private void initLayout() {
        error_tips = (TextView) findViewById(R.id.error_tips);
        outline = (LinearLayout) findViewById(R.id.outline);
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
        // The right image button is hidden and the text view "right" serves as the save action;
        // both still route to onClick, where only R.id.right is handled.
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText("修改密码");
        right = (TextView) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText("保存");
        right.setOnClickListener(this);
        ivTitleBtnRight.setOnClickListener(this);
        password = (EditText) findViewById(R.id.password);
        passwordagain = (EditText) findViewById(R.id.passwordagain);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            case R.id.right:
                // Both entries are trimmed, so whitespace-only input counts as empty and spaces at
                // either end never reach the device; for example "  abcd1234 " becomes "abcd1234",
                // which is 8 characters and passes the length rule.
                String pass = password.getText().toString().trim();
                String passagain = passwordagain.getText().toString().trim();
                // Checks run in a fixed order: empty, then the length of each entry, then
                // equality. Each failure shows one toast and breaks out without sending anything.
                if ("".equals(pass)) {
                    Toast.makeText(context, "密码不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }
                if ("".equals(passagain)) {
                    Toast.makeText(context, "确认密码不能为空！", Toast.LENGTH_LONG).show();
                    break;
                }
                if (pass.length() < 8) {
                    Toast.makeText(context, "密码长度至少为8位以上！", Toast.LENGTH_LONG).show();
                    break;
                }
                if (passagain.length() < 8) {
                    Toast.makeText(context, "密码长度至少为8位以上！", Toast.LENGTH_LONG).show();
                    break;
                }
                if (!pass.equals(passagain)) {
                    Toast.makeText(context, "两次输入密码不相同！", Toast.LENGTH_LONG).show();
                    break;
                }
                // The session id stays 0 unless SocketModel reports mode 2 for this uid; in that
                // case the application's current session id is put in the packet.
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                try {
                    // passagain is sent, and at this point it equals pass. An
                    // UnsupportedEncodingException is only logged, so no packet is sent and no
                    // message is shown.
                    byte[] md = MDBase.getwififunctionControl(wifiDevice.getUid(), sessionId, passagain);
                    mdAction.mdControl(md, wifiDevice, Constant.EditWifiPassActivity, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initView so it does not outlive the activity.
        BroadcastUtil.unregisterBroadcast(myReceiver, context);
    }

    // 广播接收
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra becomes -1, which matches none of the handled codes, so such a
            // broadcast is ignored.
            int event = intent.getIntExtra("event", -1);
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            if (flag == 1012) {// 设备回复，第22字节为结果状态
                if (receData != null) {
                    // Masking reads the byte as unsigned, 0 to 255. A value of 0 hides the banner
                    // and shows a success toast, 8 and 1 show error text, and any other value
                    // leaves the screen unchanged.
                    int p5 = receData[22] & 0xff;
                    if (p5 == 0) {
                        outline.setVisibility(View.GONE);
                        Toast.makeText(context, "成功！", Toast.LENGTH_SHORT).show();
                    } else if (p5 == 8) {
                        error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
                        outline.setVisibility(View.VISIBLE);
                    } else if (p5 == 1) {
                        error_tips.setText("操作失败");
                        outline.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no payload the event code alone decides: 1001 and 1002 show the banner,
                    // 1000 hides it, and any other code does nothing.
                    if (event == 1001) {
                        error_tips.setText("无法连接服务器,请检查网络连接");
                        outline.setVisibility(View.VISIBLE);
                    }
                    if (event == 1000) {
                        outline.setVisibility(View.GONE);
                    }
                    if (event == 1002) {// 掉线
                        error_tips.setText("世界上最悲伤的事莫过于设备掉线啦");
                        outline.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
