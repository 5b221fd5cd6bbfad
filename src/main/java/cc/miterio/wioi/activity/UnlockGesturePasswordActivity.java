package cc.miterio.wioi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.LockPatternUtils;
import cc.miterio.wioi.util.LockPatternView;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.dao.UserDao;

import java.util.List;

/**
 * Gesture unlock (layout gesturepassword_unlock), opened by MicroSmartApplication.verify(). The
 * drawn pattern is compared with the current user's stored one (userinformation.gesturepassword,
 * AES text of LockPatternUtils.patternString). A match closes the screen. After
 * {@link #MAX_TRIES} misses, or on "forgot" (gesturepwd_unlock_forget), the gesture password is
 * cleared, auto login is switched off, pref "isHeadPasswordFirst" is set (so that MainActivity
 * offers to create a new gesture password after the next login) and the login screen opens.
 * Without a stored gesture password the screen closes at once.
 */
public class UnlockGesturePasswordActivity extends BaseFragmentActivity {

	private static final int MAX_TRIES = 5;

	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private TextView mFailTip;
	private String storedPattern;
	private int failedCount = 0;
	private UserDao userDao;

	@Override
	protected int getContentViewID() {
		return R.layout.gesturepassword_unlock;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		userDao = new UserDao(this);
		User user = userDao.selectbyu_id(MicroSmartApplication.getInstance().getU_id());
		if (user != null && "true".equals(user.getIsgesturespd())
				&& !TextUtils.isEmpty(user.getGesturepassword())) {
			storedPattern = AESutil.Decode2str(user.getGesturepassword(), "");
		}
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mFailTip = (TextView) findViewById(R.id.gesturepwd_unlock_failtip);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mUnlockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		View forget = findViewById(R.id.gesturepwd_unlock_forget);
		if (forget != null) {
			forget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forgetGesturePassword();
				}
			});
		}
		if (mHeadTextView != null) {
			mHeadTextView.setText(R.string.drawGesturePwd);
		}
		if (TextUtils.isEmpty(storedPattern)) {
			finish();
		}
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mUnlockPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			if (storedPattern != null && storedPattern.equals(LockPatternUtils.patternString(pattern))) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				finish();
				return;
			}
			failedCount++;
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			if (failedCount >= MAX_TRIES) {
				forgetGesturePassword();
				return;
			}
			if (mFailTip != null) {
				mFailTip.setVisibility(View.VISIBLE);
				mFailTip.setText("密码错误，还可以再输入" + (MAX_TRIES - failedCount) + "次");
			}
			if (mHeadTextView != null) {
				mHeadTextView.setText(R.string.lockpattern_need_to_unlock_wrong);
			}
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}
	};

	/**
	 * Clears the gesture password and asks for a new login.
	 */
	private void forgetGesturePassword() {
		String u_id = MicroSmartApplication.getInstance().getU_id();
		userDao.updateisgesturepdByU_id(u_id, "false");
		userDao.updategesturepdpwByU_id(u_id, "");
		SharedPreferences sp = getSharedPreferences(Constant.FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("isAutoLogin", "false");
		editor.putBoolean("isHeadPasswordFirst", true);
		editor.commit();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Back must not skip the lock: the app goes to the background instead.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		if (mLockPatternView != null) {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}
		super.onDestroy();
	}
}
