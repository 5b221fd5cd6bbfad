/*
 * Edits the name of one custom infrared button and can learn its code. The button object arrives
 * as the intent extra "irdefined"; an id of -1 means a new entry with no delete icon, while any
 * other id shows an icon that deletes it through delIrDefined. Study sets
 * InfraredActivity.studyType to 2 and opens InfraredActivity with request code 100, and a returned
 * "irCode" is written onto the object in memory. Save stores the name and the object through
 * saveOrUpdateIrDefined, so a learned code is only persisted if save is pressed afterwards.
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
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.bo.DBCustomContrl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.util.PhoneUtil;
import cc.miterio.wioi.util.ToastUtil;

public class CustomControlAddItemActivity extends BaseFragmentActivity {
	private Context context;
	private ViewGroup customControlInputNameTitle;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private ViewGroup customControlInputName_ll;
	private EditText customControlInputName_et;
	private Button customControlInputName_save;
	private Button customControlInputName_study;
	private DBCustomContrl dbCustomContrl;
	private MicroSmartApplication application;
	private UserDatabase database;
	private String irCode;

	@Override
	protected int getContentViewID() {
		return R.layout.customcontrol_inputname;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.context = this;
		database = new UserDatabase(context);
		application = MicroSmartApplication.getInstance();
		customControlInputNameTitle = (ViewGroup) getView(R.id.customControlInputNameTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, customControlInputNameTitle, 96, -1);
		customControlInputName_ll = (ViewGroup) getView(R.id.customControlInputName_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, customControlInputName_ll, 1040, -1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleContent = (TextView) getView(R.id.title_content);
		titleMore = (ImageView) getView(R.id.title_more);
		// Must run before the id check below, because dbCustomContrl stays null until the extra
		// has been read.
		getIntentData();
		if (dbCustomContrl.getId() == -1) {
			titleContent.setText("编辑名称");
			titleMore.setVisibility(View.INVISIBLE);
		} else {
			titleContent.setText("修改");
			titleMore.setVisibility(View.VISIBLE);
			titleMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					database.delIrDefined(dbCustomContrl);
					finish();
				}
			});
		}

		customControlInputName_et = (EditText) getView(R.id.customControlInputName_et);
		customControlInputName_et.setText(dbCustomContrl.getName());
		// Puts the cursor at the end of the pre-filled name.
		customControlInputName_et.setSelection(customControlInputName_et.getText().length());
		customControlInputName_save = (Button) getView(R.id.customControlInputName_save);
		customControlInputName_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty name is rejected; the text is not trimmed, so a name made only of
				// spaces is accepted.
				if (customControlInputName_et.getText().toString().length() > 0) {
					dbCustomContrl.setName(customControlInputName_et.getText().toString());
					database.saveOrUpdateIrDefined(dbCustomContrl);
					finish();
				} else {
					ToastUtil.show(context, R.string.inputControlName, 0);
				}
			}
		});
		customControlInputName_study = (Button) getView(R.id.customControlInputName_study);
		customControlInputName_study.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customControlInputName_et.getText().toString().length() > 0) {
					// A static mode flag is set on InfraredActivity just before it is started.
					InfraredActivity.studyType = 2;
					Intent intent = new Intent(context, InfraredActivity.class);
					// The typed name goes along as "content" even though it has not been saved
					// yet.
					intent.putExtra("content", customControlInputName_et.getText().toString());
					startActivityForResult(intent, 100);
				} else {
					ToastUtil.show(context, R.string.inputControlName, 0);
				}
			}
		});

	}

	private void getIntentData() {
		dbCustomContrl = (DBCustomContrl) getIntent().getSerializableExtra("irdefined");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// Reads the learned code from the result extras under the key "irCode".
			irCode = data.getExtras().getString("irCode");
			// A null or empty code leaves the object's existing remote value as it was.
			if (irCode != null && !"".equals(irCode)) {
				dbCustomContrl.setRemote(irCode);
			}
		}

	}
}
