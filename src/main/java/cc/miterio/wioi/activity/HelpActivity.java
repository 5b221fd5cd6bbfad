/*
 * Shows a help-center list whose rows come from an eleven-entry string array. Rows 0 and 5 are
 * section headers and row 10 is a contact footer; the other rows are tappable entries. Tapping an
 * entry either opens HelpContentActivity with a title resource and an asset HTML page chosen by
 * language, or shows a "coming soon" toast. The footer's three text views carry tags "01" to "03".
 * OpenWebListener reads these tags to choose between a dial prompt, a website and a microblog
 * page.
 */
package cc.miterio.wioi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.util.PromptPopUtil;
import cc.miterio.wioi.util.ScreenInfo;
import cc.miterio.wioi.util.ToastUtil;

/**
 * 帮助中心Activity 
 */
public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private Context context;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private ListView listView;
	/**
	 * Built in initView from the resources, context and screenInfo fields, so those fields must be
	 * assigned before this adapter is constructed.
	 */
	private SafetyCenterAdapter safetyCenterAdapter;
	/**
	 * getView attaches this listener to the footer's text views, so it must be set before the list
	 * builds its rows during layout.
	 */
	private OpenWebListener openWebListener;
	private Resources resources;
	private ScreenInfo screenInfo;

	@Override
	protected int getContentViewID() {
		return R.layout.help;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// These three fields must be set before the adapter is constructed at the next steps,
		// because its constructor reads resources, context and screenInfo.
		resources=getResources();
		context=this;
		screenInfo=new ScreenInfo(this);
		titleBack=(ImageView)getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent=(TextView)getView(R.id.title_content);
		titleContent.setText(R.string.help);
		titleMore=(ImageView)getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		listView=(ListView)getView(R.id.help_listview);
		safetyCenterAdapter=new SafetyCenterAdapter();
		listView.setAdapter(safetyCenterAdapter);
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 5 are headers and 10 is the footer, so they ignore taps; these
				// indices must stay in step with getItemViewType and obtainData.
				if (position!=0&&position!=5&&position!=10) {
					skipActivity(position);
				}
			}
		});
		openWebListener=new OpenWebListener();
	}
	
	/**
	 * Maps a row position to a title string resource and an asset page, then passes them as the
	 * "title" and "url" extras that HelpContentActivity reads. Positions 1 to 3 open function
	 * pages and 6 to 8 open FAQ pages. Position 4 and any other index, such as 9, show a toast and
	 * start nothing.
	 */
	private void skipActivity(int position){
		String url="";
		int title=0;
		// The localized R.string.en value picks the page variant. If it resolves to "en", position
		// 2 opens control_function_en.html; any other value opens control_function.html.
		String en=getString(R.string.en);
		Intent intent = new Intent(context, HelpContentActivity.class);
		if (position==1) {
			title=R.string.function_classify;
			if(en.equals("en")){
				url="file:///android_asset/socket_function_en.html";
			}else{
				url="file:///android_asset/socket_function.html";
			}
		}else if (position==2) {
			title=R.string.function_classify;
			if(en.equals("en")){
				url="file:///android_asset/control_function_en.html";
			}else{
				url="file:///android_asset/control_function.html";
			}
		}else if (position==3) {
			title=R.string.function_classify;
			if(en.equals("en")){
				url="file:///android_asset/camera_function_en.html";
			}else{
				url="file:///android_asset/camera_function.html";
			}
		}else if (position==4) {
			ToastUtil.showToast(context, R.string.Coming_soon);
			return;
		}else if (position==6) {
			title=R.string.faq;
			if(en.equals("en")){
				url="file:///android_asset/socket_problems_en.html";
			}else{
				url="file:///android_asset/socket_problems.html";
			}
		}else if (position==7) {
			title=R.string.faq;
			if(en.equals("en")){
				url="file:///android_asset/control_problems_en.html";
			}else{
				url="file:///android_asset/control_problems.html";
			}
		}else if (position==8) {
			title=R.string.faq;
			if(en.equals("en")){
				url="file:///android_asset/camera_problems_en.html";
			}else{
				url="file:///android_asset/camera_problems.html";
			}
		}else{
			// Reached by position 9, the only non-header entry with no page; it returns before the
			// intent is started.
			ToastUtil.showToast(context, R.string.Coming_soon);
			return;
		}
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	

	/**
	 * Supplies the help rows from obtainData and builds a view per row according to three row
	 * types.
	 */
	class SafetyCenterAdapter extends BaseAdapter{
		private String content[];
		private LayoutInflater inflater;
		private int itemH;
		private int buttomItemH;
		private AbsListView.LayoutParams lp;
		public SafetyCenterAdapter() {
			this.content=obtainData(resources);
			this.inflater=LayoutInflater.from(context);
			// Row heights scale from an 1136-pixel reference height, with truncating integer math.
			// For a 1920-pixel screen, itemH = 1920*90/1136 = 152 and buttomItemH = 1920*130/1136
			// = 219. Multiplying before dividing keeps the rounding loss under one pixel.
			itemH=screenInfo.getHeight()*90/1136;
			buttomItemH=screenInfo.getHeight()*130/1136;
		}
		@Override
		public int getItemViewType(int position) {
			int type;
			if (position==0||position==5) {
				type=0;
			}else if(position==10) {
				type=1;
			}else {
				type=2;
			}
			return type;
		}
		@Override
		public int getCount() {
			// Always 11, the length of the array from obtainData, including the empty footer slot.
			return content.length;
		}
		
		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleHolder titleHolder=null;
			ContentHolder contentHolder=null;
			ButtomHolder buttomHolder=null;
			View view;
			int type=getItemViewType(position);
			if (type==0) {
				titleHolder=new TitleHolder();
				view=inflater.inflate(R.layout.listview_text_item, null);
				// AbsListView.LayoutParams is used because the row's parent is the ListView; the
				// height is fixed to the scaled itemH.
				lp=new AbsListView.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, itemH);
				view.setLayoutParams(lp);
				view.setBackgroundResource(R.color.c_e8ecee);
				titleHolder.text_item_tv=(TextView)view.findViewById(R.id.text_item_tv);
			}else if(type==1){
				buttomHolder=new ButtomHolder();
				view=inflater.inflate(R.layout.help_buttom_item, null);
				lp=new AbsListView.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, buttomItemH);
				view.setLayoutParams(lp);
				view.setBackgroundResource(R.color.c_e8ecee);
				buttomHolder.servicetel_tv=(TextView)view.findViewById(R.id.servicetel_tv);
				buttomHolder.byunwebsite_tv=(TextView)view.findViewById(R.id.byunwebsite_tv);
				buttomHolder.microblog_tv=(TextView)view.findViewById(R.id.microblog_tv);
			}else{
				contentHolder=new ContentHolder();
				view=inflater.inflate(R.layout.a_safetycenter_item, null);
				lp=new AbsListView.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, itemH);
				view.setLayoutParams(lp);
				view.setBackgroundResource(R.drawable.listviewitembg_selector);
				contentHolder.name_tv=(TextView)view.findViewById(R.id.name_tv);
				contentHolder.icon=(ImageView)view.findViewById(R.id.icon_iv);
			}
			if (type==0) {
				titleHolder.text_item_tv.setText(content[position]);
			}else if(type==1){
				buttomHolder.servicetel_tv.setText(R.string.servicetel);
				buttomHolder.byunwebsite_tv.setText(R.string.byunwebsite);
				buttomHolder.microblog_tv.setText(R.string.microblog);
				// These tags are the keys OpenWebListener compares to decide which action a footer
				// tap triggers.
				buttomHolder.servicetel_tv.setTag("01");
				buttomHolder.byunwebsite_tv.setTag("02");
				buttomHolder.microblog_tv.setTag("03");
				buttomHolder.servicetel_tv.setOnClickListener(openWebListener);
				buttomHolder.byunwebsite_tv.setOnClickListener(openWebListener);
				buttomHolder.microblog_tv.setOnClickListener(openWebListener);
			}else{
				contentHolder.name_tv.setText(content[position]);
				contentHolder.icon.setImageResource(R.drawable.arrow_selector);
			}
			return view;
		}
		private class TitleHolder{
			private TextView text_item_tv;
		}
		private class ContentHolder{
			private TextView name_tv;
			private ImageView icon;
		}
		private class ButtomHolder{
			private TextView servicetel_tv;   //客服电话
			private TextView byunwebsite_tv;
			private TextView microblog_tv;
		}
		
		private String[] obtainData(Resources res) {
			// The array order defines the row positions used by the click handler and
			// getItemViewType. The trailing empty string only reserves index 10 for the footer
			// row, whose text comes from separate string resources.
			String content[] = {res.getString(R.string.function_classify_c),
					res.getString(R.string.life_function),
					res.getString(R.string.entertainment_function),
					res.getString(R.string.security_function),
					res.getString(R.string.health_function),
					res.getString(R.string.faq_classify),
					res.getString(R.string.life_faq),
					res.getString(R.string.entertainment_faq),
					res.getString(R.string.security_faq), 
					res.getString(R.string.health_faq),""};
			return content;
		}
	}

	
	/**
	 * Handles taps on the footer's three text views by reading the String tag set in getView. "01"
	 * opens a prompt popup whose button dials the service number, "02" opens the vendor website,
	 * and any other tag opens the microblog page.
	 */
	private class OpenWebListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String type=(String)v.getTag();
			if (type.equals("01")) {
				PromptPopUtil.getInstance().showPop(context,
						getString(R.string.servicetel), "400-000-0000",
						getString(R.string.dialing), new View.OnClickListener() {
							// ACTION_CALL places the call directly rather than opening the dialer,
							// which on Android requires the CALL_PHONE permission.
							public void onClick(View v) {
								String number = "400-000-0000";
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + number));
								startActivity(intent);
							}
						});
			}else if (type.equals("02")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri cUri = Uri.parse("http://www.vendor.example");
				intent.setData(cUri);
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri cUri = Uri.parse("http://weibo.com/sample_account");
				intent.setData(cUri);
				startActivity(intent);
			}
		}
		
	}
	
	
}
