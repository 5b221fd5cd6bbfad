/*
 * Shows one of four fragments in control_type_frame, picked by radio buttons in channel_type_rg.
 * The content and channel buttons are handled in onClick, and the like and manager buttons by the
 * group's checked-change listener. Each fragment is built through newInstance with a tag string.
 * getFragmentType reads a string back from the current fragment's arguments, and a repeat tap on
 * content or channel uses it to toggle the showing fragment's scroll view instead of replacing it.
 */
package cc.miterio.wioi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.activity.ChannelFragment;
import cc.miterio.wioi.ir.activity.ContentFragment;
import cc.miterio.wioi.ir.activity.LikeFragment;
import cc.miterio.wioi.ir.activity.ProgramManagerFragment;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;

public class ControlBasedActivity extends BaseFragmentActivity
		implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private MicroSmartApplication application;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private RadioGroup channel_type_rg;
	private RadioButton channelContent;
	private RadioButton channelChannel;
	private DBUserRemoteControl control;
	private Fragment mContent;

	@Override
	protected int getContentViewID() {
		return R.layout.control_based;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		application = MicroSmartApplication.getInstance();
		findView();
		control = application.getNowUsercontrol();
		
		titleContent.setText(getString(R.string.programmer_name));
		// The group listener fires here, but it has no case for channel_content, so the next two
		// lines are what actually show the content fragment.
		channelContent.setChecked(true);
		mContent = ContentFragment.newInstance("channel_content");
		switchContent(mContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleMore = (ImageView) findViewById(R.id.title_more);
		titleMore.setVisibility(View.GONE);
		channel_type_rg = (RadioGroup) findViewById(R.id.channel_type_rg);
		channel_type_rg.setOnCheckedChangeListener(this);

		channelContent = (RadioButton) findViewById(R.id.channel_content);
		channelContent.setOnClickListener(this);
		channelChannel = (RadioButton) findViewById(R.id.channel_channel);
		channelChannel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_content:
			// A repeat tap on the tab already shown calls setScrollviewVisibility on that fragment
			// and does not recreate it; the cast relies on the type string matching the class.
			if (getFragmentType().equals("channel_content")) {
				ContentFragment contentFragment=(ContentFragment) mContent;
				contentFragment.setScrollviewVisibility();
			} else {
				mContent = ContentFragment.newInstance("channel_content");
				switchContent(mContent);
			}
			break;

		case R.id.channel_channel:
			if (getFragmentType().equals("channel_channel")) {
				ChannelFragment channelFragment=(ChannelFragment) mContent;
				channelFragment.setScrollviewVisibility();
			} else {
				mContent = ChannelFragment.newInstance("channel_channel");
				switchContent(mContent);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	private String getFragmentType() {
		// Reads the "fragment" string from mContent's arguments; onClick compares it with
		// "channel_content" and "channel_channel".
		return	mContent.getArguments().getString("fragment");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only like and manager are handled here. Re-tapping an already checked button does not
		// change the checked id, so content and channel use click listeners to catch repeat taps.
		switch (checkedId) {
		case R.id.channel_like:
			mContent = LikeFragment.newInstance("channle_like");
			switchContent(mContent);
			break;
		case R.id.channel_manager:
			mContent = ProgramManagerFragment.newInstance("channel_manager");
			switchContent(mContent);
			break;
		}

	}

	/**
	 * Replaces the frame's fragment and schedules the commit; mContent must be kept in step with
	 * it by the callers.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.control_type_frame, fragment).commit();
	}
}
