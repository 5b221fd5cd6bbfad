/*
 * Drives the app's first screens under Robolectric and checks what they leave behind. It covers
 * the splash activity's guide, the lookup tables it seeds into SQLite, and the screen it opens
 * next. It also covers the login form's input checks and its drop-down of remembered accounts.
 * Each test builds its activities fresh and reads results through Robolectric shadows, toasts and
 * the DAO classes. Small helpers open the account popup, read a row's name, build a user and count
 * a table's rows.
 */
package cc.miterio.wioi.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: LoadActivity's guide and seeding, then the login form with its remembered accounts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsGuideSeedsTablesAndTryNowOpensLogin() {
		// setup() runs create, start and resume, so the first-launch path has already run and
		// written its tables by the time the next lines read them.
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(View.VISIBLE, load.findViewById(R.id.guide_rl).getVisibility());
		SQLiteDatabase db = new DBHelper(load).getReadableDatabase();
		assertEquals(7, count(db, "m_channel_type"));
		assertEquals(9, count(db, "m_ft_type"));
		assertEquals(3, count(db, "m_equ"));
		db.close();
		// No started activity yet shows that the guide holds the splash until its enter button is
		// used.
		assertEquals(null, shadowOf(load).getNextStartedActivity());

		((ViewPager) load.findViewById(R.id.guide_vp)).setCurrentItem(4);
		// The pager is moved to index 4 before the click. The enter button then starts
		// MainActivity and finishes the splash.
		load.findViewById(R.id.enter_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
		assertTrue(load.isFinishing());

		// A second launch in the same test shares the preferences and database written above, so
		// the guide is gone and the splash goes straight to MainActivity.
		LoadActivity again = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.guide_rl).getVisibility());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// signed in with auto-login: Back on the splash keeps the home screen from opening after it
		again.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", "u1")
				.putString("isAutoLogin", "true").commit();
		LoadActivity back = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Back is pressed right after setup. Idling the main looper for 2000 ms then lets any
		// posted navigation run, and none may start.
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(null, shadowOf(back).getNextStartedActivity());
	}

	@Test
	public void loginFormAsksForNameThenPassword() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.loginBtn).performClick();
		// The name is checked before the password: only the name toast shows, though both fields
		// are empty.
		assertEquals(main.getString(R.string.no_userName), ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.login_username)).setText("alice");
		main.findViewById(R.id.loginBtn).performClick();
		assertEquals(main.getString(R.string.no_login_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedAccountIsPickedAndDeleted() {
		UserDao userDao = new UserDao(RuntimeEnvironment.getApplication());
		// Both accounts are stored before MainActivity is built, so its drop-down lists the two of
		// them.
		userDao.insert(user("u1", "alice", "secret1"));
		userDao.insert(user("u2", "bob", "secret2"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView list = openAccounts(main);
		assertEquals(2, list.getAdapter().getCount());
		// Adapter order is not assumed. The test finds the row whose name reads bob, so bob is 0
		// or 1.
		int bob = "bob".equals(name(list, 0)) ? 0 : 1;
		// performItemClick needs a view, so the adapter builds a fresh row for that position.
		list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
		assertEquals("bob", ((EditText) main.findViewById(R.id.login_username)).getText().toString());
		// The password field shows the plain text, not the encoded value user() stored.
		assertEquals("secret2", ((EditText) main.findViewById(R.id.login_password)).getText().toString());

		list = openAccounts(main);
		View row = list.getAdapter().getView(bob, null, list);
		row.findViewById(R.id.login_user_delete_iv).performClick();
		final EditText name = (EditText) main.findViewById(R.id.login_username);
		// The name field changes only after the delete is handled, so the test waits until it
		// holds the remaining account.
		Waits.until(() -> "alice".equals(name.getText().toString()));
		assertEquals(1, userDao.queryAllLoginNameUsers().size());
		assertEquals("alice", userDao.queryAllLoginNameUsers().get(0).getLoginname());
		// The popup's list is the same instance opened above, so its adapter reflects the
		// deletion.
		assertEquals(1, list.getAdapter().getCount());
	}

	private static ListView openAccounts(MainActivity main) {
		main.findViewById(R.id.dropdown_button).performClick();
		// Idling 300 ms lets the popup be shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// getLatestPopupWindow returns the last popup the app showed, so this call must follow the
		// click.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(R.id.rrruserlistView);
	}

	private static String name(ListView list, int position) {
		// The content description is split at its first comma only (limit 2), and the part before
		// it is taken as the name.
		String[] row = list.getAdapter().getView(position, null, list).getContentDescription().toString().split(",", 2);
		return row[0];
	}

	private static User user(String uid, String name, String password) {
		User user = new User();
		user.setU_id(uid);
		user.setLoginname(name);
		// The password is stored encoded through AESutil, as the form expects to read it back.
		user.setPassword(AESutil.Encode2str(password, ""));
		return user;
	}

	private static int count(SQLiteDatabase db, String table) {
		// The table name is joined into the SQL text, so only fixed table names are passed here.
		Cursor cursor = db.rawQuery("select count(*) from " + table, null);
		// count(*) always yields exactly one row, so moveToFirst's result needs no check.
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}
}
