/*
 * Hosts a clearable text field and echoes its current text, prefixed with "输入", into a hint label
 * on every change.
 */
package cc.miterio.wioi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.view.sortlistview.ClearEditText;

public class InputContentActiviy extends BaseFragmentActivity {
	private ClearEditText input_content_et;
	private TextView input_hint_content;
	@Override
	protected int getContentViewID() {
		return R.layout.layout_input_content;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		input_content_et = (ClearEditText)getView(R.id.input_content_et);
		// The watcher is registered before input_hint_content is looked up; it only reads that
		// field when the text later changes, by which point initView has assigned it.
		input_content_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				StringUtil.checkInvalidChars(s.toString());
				input_hint_content.setText("输入" + s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		input_hint_content = (TextView)getView(R.id.input_hint_content);
	}
}
