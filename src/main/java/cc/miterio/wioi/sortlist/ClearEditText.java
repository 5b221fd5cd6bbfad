/*
 * The field registers itself as its own focus listener and text watcher, so the clear icon is
 * recomputed whenever focus changes and on every edit made while focused; hasFocus keeps the last
 * focus state for the watcher to use. The icon is placed in or removed from the right compound
 * slot while the other three slots are kept, and a tap clears the field only while the icon is
 * actually placed there.
 */
package cc.miterio.wioi.sortlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cc.miterio.wioi.R;

/**
 * Search field with a clear button at its right end, shown while it has focus and text; tapping
 * the button empties the field. The button is the field's right compound drawable, or the app's
 * cancel icon if the layout sets none.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable (the order is left, top, right, bottom). It is read before
		// setClearIconVisible(false) removes it.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			try {
				mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
			} catch (RuntimeException e) {
				// With no icon at all, the field never shows a button and taps never clear it.
				mClearDrawable = null;
			}
		}
		if (mClearDrawable != null) {
			// setCompoundDrawables draws with the drawable's own bounds, and onTouchEvent measures
			// the hit area from those bounds, so both need them set here.
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Requiring the right slot to be filled keeps taps on the hidden icon's area from clearing
		// the text.
		if (event.getAction() == MotionEvent.ACTION_UP && mClearDrawable != null && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Example: width 400, right padding 20, icon 40 wide → a release with x between 340
			// and 400 clears. The event still goes to super, so normal cursor handling runs too.
			if (event.getX() > right - mClearDrawable.getBounds().width() && event.getX() < getWidth()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			// setText("") from onTouchEvent comes through here and hides the icon.
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
