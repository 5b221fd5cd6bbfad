/*
 * Drives the account screens under Robolectric against a VendorServer that is started before each
 * test and stopped after it. The tests cover registration with a captcha read back from the
 * server, password login and its refusals, QQ and Weibo sign-in, password recovery, the stored
 * login on the next start, and the gesture lock. The helpers type into fields and click views
 * directly, then use Waits.until to run the main looper while the screens' server calls finish on
 * other threads. Results are checked through toasts, the next started activity or service, the
 * Constant.FILE_NAME preferences and UserDao records.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Views;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.host.VendorServer;
import cc.miterio.wioi.ir.service.ClockHintService;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.LockPatternView;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.dao.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts against the vendor server stand-in: register, log in, QQ/Weibo, recover, stay logged in, gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The account used by most tests. 13800000009 is never registered, and 13800000002 is
	 * registered only inside registerRefusesTakenNumberAndWrongCaptcha.
	 */
	private static final String PHONE = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();
	private VendorServer server;

	@Before
	public void startServer() throws Exception {
		server = new VendorServer().start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registerThenLogInOpensHome() {
		MainActivity main = register(PHONE, "secret1");
		logIn(main, PHONE, "secret1");
		started(main, WioiBasedFragmentActivity.class);

		SharedPreferences prefs = prefs();
		User user = new UserDao(app).selectbyu_id(prefs.getString("u_id", ""));
		assertEquals(PHONE, user.getLoginname());
		// The stored password is encoded, so it must decode back to the typed one. The preferences
		// hold the same encoded form, as the assertion two lines below checks.
		assertEquals("secret1", AESutil.Decode2str(user.getPassword(), ""));
		assertEquals(PHONE, prefs.getString("userName", ""));
		assertEquals(user.getPassword(), prefs.getString("password", ""));
		assertEquals("true", prefs.getString("isAutoLogin", ""));
		// startedServices also checks their order (MinaService, BridgeService, ClockHintService),
		// so a count of 3 means the login started all of them.
		assertEquals(3, startedServices().size());
	}

	@Test
	public void loginRefusesWrongPasswordUnknownNameAndNoServer() {
		MainActivity main = register(PHONE, "secret1");
		// A wrong password and an unknown name both give the same auth-fail text, so the refusal
		// does not show which of the two was wrong.
		assertEquals(main.getString(R.string.login_auth_fail), refusal(main, PHONE, "wrong"));
		assertEquals(main.getString(R.string.login_auth_fail), refusal(main, "13800000009", "secret1"));
		// With the server stopped, the same login that was refused earlier now fails with the
		// connection message instead.
		server.stop();
		assertEquals(main.getString(R.string.serverConnectException), refusal(main, PHONE, "secret1"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// No screen was started and no u_id was stored by any of the three attempts.
		assertEquals("", prefs().getString("u_id", ""));
	}

	@Test
	public void registerChecksFieldsBeforeAskingTheServer() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// No waiting is needed here, because each of these toasts appears within the click, before
		// any call to the server.
		reg.findViewById(R.id.request_captcha_btn).performClick();
		assertToast(reg, R.string.blank_phoneNum);
		type(reg, R.id.phone_number_input_box, "12345");
		reg.findViewById(R.id.register_btn).performClick();
		assertToast(reg, R.string.error_phoneNum);
		type(reg, R.id.phone_number_input_box, PHONE);
		reg.findViewById(R.id.register_btn).performClick();
		assertToast(reg, R.string.null_captcha);
		type(reg, R.id.captcha_input_box, "123456");
		reg.findViewById(R.id.register_btn).performClick();
		assertToast(reg, R.string.firstPwdNull);
		type(reg, R.id.password_input_box, "secret1");
		type(reg, R.id.password_check_input_box, "secret2");
		reg.findViewById(R.id.register_btn).performClick();
		assertToast(reg, R.string.secondPwdWrong);
		// The server never issued a captcha for the number, which shows that every check above
		// stopped the flow before the request.
		assertNull(server.captcha(PHONE));
	}

	@Test
	public void registerRefusesTakenNumberAndWrongCaptcha() {
		register(PHONE, "secret1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.phone_number_input_box, PHONE);
		reg.findViewById(R.id.request_captcha_btn).performClick();
		Waits.until(() -> reg.getString(R.string.register_phone_repeat).equals(ShadowToast.getTextOfLatestToast()));
		// After a refused request the button stays enabled. After a successful one, register shows
		// it disabled.
		assertTrue(reg.findViewById(R.id.request_captcha_btn).isEnabled());

		String other = "13800000002";
		type(reg, R.id.phone_number_input_box, other);
		reg.findViewById(R.id.request_captcha_btn).performClick();
		Waits.until(() -> reg.getString(R.string.captcha_send_success).equals(ShadowToast.getTextOfLatestToast()));
		// Picks a code that must differ from the one the server issued: if the server sent 000000,
		// it types 111111.
		type(reg, R.id.captcha_input_box, server.captcha(other).equals("000000") ? "111111" : "000000");
		type(reg, R.id.password_input_box, "secret1");
		type(reg, R.id.password_check_input_box, "secret1");
		reg.findViewById(R.id.register_btn).performClick();
		Waits.until(() -> reg.getString(R.string.register_captcha_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void qqAndWeiboSignInKeepOneAccountEach() {
		String qq = signIn(R.id.login_with_qq);
		User user = new UserDao(app).selectbyu_id(qq);
		assertEquals("QZone-Tester", user.getuOtherName());
		// An account made through a platform has no login name. Only the platform nickname is
		// kept.
		assertEquals("", user.getLoginname());
		assertEquals("true", prefs().getString("isAutoLogin", ""));
		assertEquals(3, startedServices().size());

		String weibo = signIn(R.id.login_with_sinaweibo);
		assertNotEquals(qq, weibo);
		assertEquals("Weibo-Tester", new UserDao(app).selectbyu_id(weibo).getuOtherName());
		// Signing in with QQ a second time gives back the first u_id, so one QQ user maps to a
		// single stored account.
		assertEquals(qq, signIn(R.id.login_with_qq));
	}

	@Test
	public void recoverPasswordThenLogInWithTheNewOne() {
		MainActivity main = register(PHONE, "secret1");
		tap(main, R.string.forgetPwd);
		Intent next = shadowOf(main).getNextStartedActivity();
		SafetyCenterActivity safety = (SafetyCenterActivity) Robolectric
				.buildActivity(SafetyCenterActivity.class, next).setup().get();
		type(safety, R.id.moblie_safety, "13800000009");
		safety.findViewById(R.id.request_captcha_btn).performClick();
		Waits.until(() -> safety.getString(R.string.noThisPhoneUser).equals(ShadowToast.getTextOfLatestToast()));
		type(safety, R.id.moblie_safety, PHONE);
		safety.findViewById(R.id.request_captcha_btn).performClick();
		Waits.until(() -> safety.getString(R.string.captcha_send_success).equals(ShadowToast.getTextOfLatestToast()));
		type(safety, R.id.captcha_input_box, server.captcha(PHONE));
		safety.findViewById(R.id.next_safety).performClick();
		type(safety, R.id.input_new_pwd, "secret2");
		type(safety, R.id.input_check_pwd, "secret2");
		safety.findViewById(R.id.reset_pwd_btn).performClick();
		Waits.until(safety::isFinishing);
		assertEquals(safety.getString(R.string.success_pwd_revise), ShadowToast.getTextOfLatestToast());

		assertEquals(main.getString(R.string.login_auth_fail), refusal(main, PHONE, "secret1"));
		logIn(main, PHONE, "secret2");
		started(main, WioiBasedFragmentActivity.class);
	}

	@Test
	public void nextStartWithStoredLoginGoesStraightHomeAndAsksForTheGesture() {
		String uId = signIn(R.id.login_with_qq);
		// Drains the services started by the login, so the count at the end covers only the start
		// from LoadActivity.
		startedServices(); // those of the login
		new UserDao(app).updateisgesturepdByU_id(uId, "true");
		new UserDao(app).updategesturepdpwByU_id(uId, AESutil.Encode2str("0125", ""));
		// Turns off isShowGuide before the start. The two updates above turn the gesture on, with
		// the pattern 0-1-2-5.
		prefs().edit().putBoolean("isShowGuide", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Advances the main looper's clock so that starts LoadActivity posts with a delay can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Started intents are taken oldest first, so the lock screen was started before home.
		Intent lock = started(load, UnlockGesturePasswordActivity.class); // over home
		started(load, WioiBasedFragmentActivity.class);
		assertEquals(3, startedServices().size());
		assertEquals(uId, prefs().getString("u_id", ""));
		// With a gesture set, the unlock screen stays open until the pattern is drawn.
		assertFalse(Robolectric.buildActivity(UnlockGesturePasswordActivity.class, lock).setup().get().isFinishing());
	}

	@Test
	public void gesturePasswordIsCreatedAndAskedWhenTheAppComesBack() {
		String uId = signIn(R.id.login_with_qq);
		CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class)
				.setup().get();
		LockPatternView view = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
		TextView header = (TextView) create.findViewById(R.id.gesturepwd_create_text);
		// Three cells are refused as too short. Four cells (0-1-2-5) are recorded and ask for
		// confirmation. A different pattern is refused as a wrong confirmation, and repeating
		// 0-1-2-5 saves it and finishes the screen.
		draw(view, 0, 1, 2);
		assertEquals(create.getString(R.string.lockpattern_recording_incorrect_too_short), header.getText());
		draw(view, 0, 1, 2, 5);
		assertEquals(create.getString(R.string.lockpattern_need_to_confirm), header.getText());
		draw(view, 0, 1, 2, 4);
		assertEquals(create.getString(R.string.lockpattern_need_to_unlock_wrong), header.getText());
		draw(view, 0, 1, 2, 5);
		assertTrue(create.isFinishing());
		User user = new UserDao(app).selectbyu_id(uId);
		assertEquals("true", user.getIsgesturespd());
		assertEquals("0125", AESutil.Decode2str(user.getGesturepassword(), ""));

		// any screen of the app (BaseFragmentActivity) goes to the background and comes back
		ActivityController<CreateGesturePasswordActivity> screen = Robolectric
				.buildActivity(CreateGesturePasswordActivity.class).setup();
		// Makes a launcher the top task while the screen stops, then the app again when it
		// restarts, as if the user left the app and came back. The unlock screen is then started
		// through the application, so it is read from shadowOf(app).
		topActivity("com.android.launcher");
		screen.pause().stop();
		topActivity(app.getPackageName());
		screen.restart().resume();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), lock.getComponent().getClassName());

		UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, lock)
				.setup().get();
		LockPatternView unlockView = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
		// A wrong pattern keeps the screen open and shows the failure tip. The stored pattern
		// finishes the screen.
		draw(unlockView, 0, 1, 2, 4);
		assertFalse(unlock.isFinishing());
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.gesturepwd_unlock_failtip).getVisibility());
		draw(unlockView, 0, 1, 2, 5);
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void forgottenGestureIsOfferedAgainOnceAfterLogin() {
		String uId = signIn(R.id.login_with_qq);
		UserDao userDao = new UserDao(app);
		userDao.updateisgesturepdByU_id(uId, "true");
		userDao.updategesturepdpwByU_id(uId, AESutil.Encode2str("0125", ""));
		UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class)
				.setup().get();
		unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		started(unlock, MainActivity.class);
		// Choosing "forget" turns the gesture off and also clears auto-login, so the next start
		// needs a new sign-in.
		assertEquals("false", userDao.selectbyu_id(uId).getIsgesturespd());
		assertEquals("false", prefs().getString("isAutoLogin", ""));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.login_with_qq).performClick();
		// The prompt opens after the sign-in finishes on another thread, so the test waits for the
		// popup.
		Waits.until(() -> shadowOf(app).getLatestPopupWindow() != null);
		View prompt = shadowOf(app).getLatestPopupWindow().getContentView();
		assertTrue(withText(prompt, "手势密码已删除，是否重新设置手势密码") != null);
		withText(prompt, "确定").performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The create screen is told it came from the login. After the pattern is drawn twice, it
		// opens home instead of only finishing.
		assertEquals("MainActivity", next.getStringExtra("activity"));
		CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, next)
				.setup().get();
		LockPatternView view = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
		draw(view, 0, 1, 2, 5);
		draw(view, 0, 1, 2, 5);
		started(create, WioiBasedFragmentActivity.class);
		assertEquals("true", userDao.selectbyu_id(uId).getIsgesturespd());

		// The account is still the same one after the gesture was reset.
		assertEquals(uId, signIn(R.id.login_with_qq));
	}

	/** Registers through the login screen's register link; returns the login screen. */
	private MainActivity register(String phone, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.string.register);
		Intent next = shadowOf(main).getNextStartedActivity();
		RegisterActivity reg = (RegisterActivity) Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		type(reg, R.id.phone_number_input_box, phone);
		reg.findViewById(R.id.request_captcha_btn).performClick();
		Waits.until(() -> reg.getString(R.string.captcha_send_success).equals(ShadowToast.getTextOfLatestToast()));
		// Once the captcha is sent, the request button is disabled.
		assertFalse(reg.findViewById(R.id.request_captcha_btn).isEnabled());
		type(reg, R.id.captcha_input_box, server.captcha(phone));
		type(reg, R.id.password_input_box, password);
		type(reg, R.id.password_check_input_box, password);
		reg.findViewById(R.id.register_btn).performClick();
		Waits.until(reg::isFinishing);
		assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		return main;
	}

	/** Signs in on a new login screen through a platform button; returns the u_id stored when home opens. */
	private String signIn(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		started(main, WioiBasedFragmentActivity.class);
		return prefs().getString("u_id", "");
	}

	private static void logIn(MainActivity main, String name, String password) {
		type(main, R.id.login_username, name);
		type(main, R.id.login_password, password);
		// Does not wait: callers either wait for a toast or for the next started activity.
		main.findViewById(R.id.loginBtn).performClick();
	}

	/** Logs in and returns the toast that refuses it. */
	private static String refusal(MainActivity main, String name, String password) {
		// Clears the earlier toasts first, so the wait below cannot return a toast from a previous
		// step.
		ShadowToast.reset();
		logIn(main, name, password);
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next activity the activity starts and checks its class. */
	private static Intent started(Activity activity, Class<?> type) {
		// Peeks first, so the wait does not consume the intent before the class check.
		Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The services started since the last call, by class name. */
	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		// Each getNextStartedService call removes one intent, so a second call returns only
		// services started after the first.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		// An empty result is allowed. Any non-empty result must be exactly these three services in
		// this order.
		if (!names.isEmpty()) {
			assertEquals(List.of(MinaService.class.getName(), BridgeService.class.getName(),
					ClockHintService.class.getName()), names);
		}
		return names;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
	}

	private void topActivity(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the package of topActivity matters to the check. The class name is made up from it.
		task.topActivity = new ComponentName(packageName, packageName + ".Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Draws a pattern of cells (row * 3 + column) on the view with one stroke. */
	private static void draw(LockPatternView view, int... cells) {
		// Runs pending main looper work first, so the view has been laid out and has a size before
		// cell centres are worked out.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// A cell's column is cell % 3 and its row is cell / 3. On a 300 × 300 view, cell 5 is
			// column 2, row 1, so x = 100 × 2.5 = 250 and y = 100 × 1.5 = 150.
			x = view.getWidth() / 3f * (cells[i] % 3 + 0.5f);
			y = view.getHeight() / 3f * (cells[i] / 3 + 0.5f);
			view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifts at the last cell's point, which ends the stroke and submits the pattern. Every
		// event carries the same time t.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Sets the text directly, without key events, which is enough for screens that read the field
	 * when a button is clicked.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void assertToast(Activity activity, int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the view showing that text, as a user taps a link. */
	private static void tap(Activity activity, int text) {
		// Searches the whole window from the decor view, so links that are plain TextViews can be
		// found as well as buttons.
		withText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
	}

	private static View withText(View view, String text) {
		// Buttons are TextViews, so this also matches buttons. The search returns the first match
		// in depth-first order, starting with the view itself.
		return Views.find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}
}
