/*
 * Shows one help page from the intent that HelpActivity builds. It reads a title string resource
 * and a URL, sets the title and loads the URL into a WebView.
 */
package cc.miterio.wioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.util.PhoneUtil;

public class HelpContentActivity extends BaseFragmentActivity {
	
	private int title;
	private String url;
	private ImageView back_iv;
	private WebView webView;
	private ViewGroup helpContentTitle;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Must run first, because the title and url fields it fills are used a few lines below.
		initData();
		helpContentTitle=(ViewGroup)getView(R.id.helpContentTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, helpContentTitle, 99, -1);
		TextView title_tv = (TextView) getView(R.id.title_tv);
		title_tv.setText(title);
		webView = (WebView) getView(R.id.webview_lifefunction);
		webView.loadUrl(url);
		back_iv = (ImageView) getView(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpContentActivity.this.finish();
			}
		});
		
	}
	
	private void initData(){
		Intent intent=getIntent();
		// When no title extra is given, the title falls back to R.string.help. A missing url extra
		// leaves url null.
		title=intent.getIntExtra("title", R.string.help);
		url=intent.getStringExtra("url");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.help_content;
	}

}
