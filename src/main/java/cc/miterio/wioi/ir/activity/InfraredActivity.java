package cc.miterio.wioi.ir.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.IrAction;
import cc.miterio.wioi.ir.util.IrCmdHelper;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

/**
 * 学习红外码: puts the transponder of the current remote (application.remoteControl) into learning
 * and waits for the "ls" reply. Extra "content" is the key name shown as title. It always returns a
 * result: extra "irCode" holds the learnt code (hex text), "" when none was learnt.
 */
public class InfraredActivity extends BaseFragmentActivity {
	/** What is learnt: 1 an air-con shortcut key, 2 a custom remote key. Set before starting. */
	public static int studyType;

	private Context context;
	private TextView titleContent;
	private IrAction irAction;
	private String irCode = "";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			if (flag != Constant.IRACTION) {
				return;
			}
			byte[] data = intent.getByteArrayExtra("receData");
			if (data != null) {
				String code = IrCmdHelper.parseLearntCode(data);
				if (code != null && code.length() > 0) {
					irCode = code;
					finish();
				} else {
					ToastUtil.show(context, R.string.getIrCodeFail, 0);
				}
			} else {
				// a timeout, or the outcome of the reconnect IrAction starts on a learning timeout
				ToastUtil.show(context, R.string.controlIrTimeout, 0);
				finish();
			}
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.activity_infrared_study;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		ImageView titleBack = (ImageView) getView(R.id.title_back);
		if (titleBack != null) {
			titleBack.setOnClickListener(this);
		}
		titleContent = (TextView) getView(R.id.title_content);
		String content = getIntent().getStringExtra("content");
		if (titleContent != null) {
			titleContent.setText(content != null ? content : "");
		}
		View titleMore = getView(R.id.title_more);
		if (titleMore != null) {
			titleMore.setVisibility(View.INVISIBLE);
		}
		startLearning();
	}

	private void startLearning() {
		MicroSmartApplication application = MicroSmartApplication.getInstance();
		WifiDevices device = IrCmdHelper.getBoundDevice(this, application.remoteControl);
		if (device == null) {
			ToastUtil.show(this, R.string.controlnoIrDevice, 0);
			return;
		}
		BroadcastUtil.recBroadcast(receiver, this, Constant.ir_air_learnning_action);
		irAction = new IrAction(this, 2);
		irAction.irLearning(IrCmdHelper.getIrLearnCmd(device.getUid(), application.getSessionId()), device,
				Constant.ir_air_learnning_action, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	/** Every way out hands the (possibly empty) code back to the caller. */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("irCode", irCode);
		setResult(irCode.length() > 0 ? RESULT_OK : RESULT_CANCELED, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, this);
		if (irAction != null) {
			irAction.mFinish();
		}
		super.onDestroy();
	}
}
