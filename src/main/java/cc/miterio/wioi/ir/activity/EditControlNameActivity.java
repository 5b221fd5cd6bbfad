/*
 * Name step of the add-remote flow, working on the shared application.remoteControl object instead
 * of an intent extra. On start the screen registers with ControlAddActivityManager so the whole
 * flow can be closed together. For type "04" the button saves at once: it clears the brand and
 * model fields, stores the remote, reads back its id, marks it current and closes every registered
 * screen. For other types it writes the name and opens ControlConfigActivity.
 */
package cc.miterio.wioi.ir.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.ControlAddActivityManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.ToastUtil;

/**
 * 编辑设备名字
 */
public class EditControlNameActivity extends BaseFragmentActivity {

	private Context context;
	private ViewGroup editControlNameTitle;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private ViewGroup editControlName_ll;
	private EditText editControlName;
	private Button editControlName_next;
	private MicroSmartApplication application;
	private UserDatabase database;

	@Override
	protected int getContentViewID() {
		return R.layout.edit_control_name;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Registration is what lets mActivitysFinish close this screen together with the rest of
		// the flow.
		ControlAddActivityManager.getInstance().addMactivity(this);
		context = EditControlNameActivity.this;
		database = new UserDatabase(context);
		application = MicroSmartApplication.getInstance();
		editControlNameTitle = (ViewGroup) getView(R.id.editControlNameTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, editControlNameTitle, 96, -1);
		editControlName_ll = (ViewGroup) getView(R.id.editControlName_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, editControlName_ll, 1040, -1);

		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText("编辑名称");

		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);

		editControlName = (EditText) getView(R.id.editControlName);
		// Starts from the brand name b_name, not from any earlier name.
		editControlName.setText(application.remoteControl.b_name);
		editControlName.setSelection(editControlName.getText().length());

		editControlName_next = (Button) getView(R.id.editControlName_next);
		// Only type "04" saves from this screen, so its button is labelled save instead of next.
		if (application.remoteControl.type.equals("04")) {
			editControlName_next.setText(R.string.save);
		} else {
			editControlName_next.setText(R.string.nextStep);
		}
		editControlName_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editControlName.getText().toString().length() > 0) {
					application.remoteControl.name = editControlName.getText().toString();
					if (application.remoteControl.type.equals("04")) {
						// Brand and model ids and names are blanked before storing a type "04"
						// remote.
						application.remoteControl.b_id = "";
						application.remoteControl.b_name = "";
						application.remoteControl.t_id = "";
						application.remoteControl.t_name = "";
						database.saveOrUpdateRemoteControl(application.remoteControl);
						// The new id is read back as the highest stored id for this user, which
						// relies on the row just saved having the largest id.
						application.remoteControl.id = database.queryRemoteControlMaxId(application.getU_id());
						application.setNowUsercontrol(application.remoteControl);
						ControlAddActivityManager.getInstance().mActivitysFinish();
					} else {
						// The name is already set on the shared object, so the next screen sees it
						// without an extra.
						startActivity(new Intent(context, ControlConfigActivity.class));
					}
				} else {
					ToastUtil.show(context, R.string.inputControlName, 0);
				}
			}
		});
	}

}
