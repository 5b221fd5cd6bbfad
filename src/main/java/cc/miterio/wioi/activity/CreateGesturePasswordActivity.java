/*
 * Records a new gesture pattern in two passes separated by isFirst. The first drawing must cover
 * at least four cells; it is kept and marked in a 3x3 preview grid. The second drawing must equal
 * the first, and then the pattern is encoded and stored through UserDao along with the user's
 * gesture flag. Rejected drawings show an error and are cleared after two seconds by
 * mClearPatternRunnable. When started with the "activity" extra set to "MainActivity", saving also
 * sets a preference flag and opens WioiBasedFragmentActivity.
 */
package cc.miterio.wioi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.LockPatternUtils;
import cc.miterio.wioi.util.LockPatternView;
import cc.miterio.wioi.wifioutlet.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

public class CreateGesturePasswordActivity extends BaseFragmentActivity {

	private static final int ID_EMPTY_MESSAGE = -1;
	private static final String KEY_PATTERN_CHOICE = "chosenPattern";
	private static final String KEY_UI_STAGE = "uiStage";

	protected TextView mHeaderText;
	private LockPatternView mLockPatternView;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	protected List<LockPatternView.Cell> mChosenPattern = null;
	private View[][] mPreviewViews = new View[3][3];
	private Intent intent;
	private Bundle bundle;
	private String activityName;
	private SharedPreferences sharedPreferences;

	/**
	 * True until a first pattern is accepted. The shown code never resets it, so every later
	 * drawing is compared with that first pattern.
	 */
	private boolean isFirst=true;	

	@Override
	protected int getContentViewID() {
		return R.layout.gesturepassword_create;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Decides where saving leads: only "MainActivity" continues to WioiBasedFragmentActivity,
		// and any other value or a missing extra just finishes.
		activityName = getIntent().getStringExtra("activity");
		sharedPreferences = getSharedPreferences(Constant.FILE_NAME,0);
		
		initTitle();

		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);

		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		
		// Configure the LockPatternView
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);

		initPreviewViews();

	}

	private void initTitle() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.gesture_password_guide_creat_btn);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
	}

	private void initPreviewViews() {
		mPreviewViews = new View[3][3];
		// preview_k sits at row k/3, column k%3 (for example, preview_5 is [1][2]), matching the
		// Cell row and column used in updatePreviewViews.
		mPreviewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
		mPreviewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
		mPreviewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
		mPreviewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
		mPreviewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
		mPreviewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
		mPreviewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
		mPreviewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
		mPreviewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
	}

	private void updatePreviewViews() {
		// Only sets the selected background and never resets cells; it runs once, when the first
		// pattern is accepted.
		if (mChosenPattern!=null) {
			for (LockPatternView.Cell cell : mChosenPattern) {
				mPreviewViews[cell.getRow()][cell.getColumn()]
						.setBackgroundResource(R.drawable.gesture_create_grid_selected);
			}
		}
	}

	private final List<LockPatternView.Cell> mAnimatePattern = new ArrayList<LockPatternView.Cell>();

	/**
	 * Posted with a delay after a rejected drawing and removed when a new drawing starts or the
	 * pattern is cleared, so an old clear cannot wipe a fresh drawing.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * The pattern listener that responds according to a user choosing a new
	 * lock pattern.
	 */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// Re-enables the back icon that patternInProgress disabled while drawing.
			titleBack.setEnabled(true);
			if (pattern != null) {
				if (isFirst) {
					// For example, a three-cell drawing is rejected here and a four-cell drawing
					// is accepted as the first pattern.
					if (pattern.size() < 4) {
						mHeaderText
								.setText(R.string.lockpattern_recording_incorrect_too_short);
						mLockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						postClearPatternRunnable();
					} else {
						mHeaderText
								.setText(R.string.lockpattern_need_to_confirm);
						mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
						// Copied into a new list so the kept pattern is independent of the list
						// object the view passed in.
						mChosenPattern = new ArrayList<LockPatternView.Cell>(
								pattern);
						mLockPatternView.clearPattern();
						updatePreviewViews();
						isFirst = false;
					}
				} else {
					// List.equals compares element by element in order, so the same cells drawn in
					// another order do not match.
					if (mChosenPattern.equals(pattern)) {
						// 保存密码并结束当前界面
						saveChosenPatternAndFinish();
					} else {
						mHeaderText
								.setText(R.string.lockpattern_need_to_unlock_wrong);
						mLockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						postClearPatternRunnable();
					}
				}
			}
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
			titleBack.setEnabled(false);
		}
	};

	private void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		// Any pending clear is removed first, so only one delayed clear is queued, firing 2000 ms
		// after the latest rejection.
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	private void saveChosenPatternAndFinish() {
		// 手势密码加密保存
		String gedturepwjiami = AESutil.Encode2str(
				LockPatternUtils.patternString(mChosenPattern), "");
		UserDao userDao = new UserDao(getBaseContext());
		// Both updates are keyed by the current user id from the application: first the flag, then
		// the encoded pattern.
		userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(),
				"true");
		userDao.updategesturepdpwByU_id(MicroSmartApplication.getInstance().getU_id(),
				gedturepwjiami);
		
		// Calling equals on the literal works even when the extra was absent and activityName is
		// null.
		if ("MainActivity".equals(activityName)) {
			//标记已首次设置手势密码
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isSetHeadPasswordFirst", true);
			// commit() writes the flag synchronously before the next screen starts.
			editor.commit();
			startActivity(new Intent(this, WioiBasedFragmentActivity.class));
			finish();
		}else {
			finish();
		}
	}

}
