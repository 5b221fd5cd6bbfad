/*
 * Robolectric tests walk CameraAddActivity through three ways of getting a camera ID: LAN search,
 * typed entry and a QR scan. The camera that answers is reached with NativeCaller.CAMERA_DID and
 * CAMERA_PWD. setUp links the bridge and sets the application's u_id to u1, and tearDown stops any
 * connection and search. Each test opens the add screen through open(), which moves it to the ID
 * and password page. It then checks which page becomes visible and what CameraDao holds for u1.
 * The package-level click and find helpers are also used by CameraPlayTest.
 */
package cc.miterio.wioi.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Views;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.constants.Constant;

import com.Zxing.Demo.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vstc2.nativecaller.NativeCaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera: its ID typed, scanned or found on the LAN, the connection test, the name, the stored row. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddTest {

	private static final String DID = NativeCaller.CAMERA_DID;
	/**
	 * Set by open() for each test; it is always the add screen on its ID and password page.
	 */
	private CameraAddActivity add;

	@Before
	public void setUp() {
		Link.bridge();
		// All CameraDao lookups below use "u1", matching the user set here.
		MicroSmartApplication.getInstance().setU_id("u1");
	}

	@After
	public void tearDown() {
		// This runs after every test, passed or failed, so no connection or LAN search carries
		// into the next one.
		NativeCaller.StopPPPP(DID);
		NativeCaller.StopSearch();
	}

	@Test
	public void foundOnTheLanAddedAndNamedItShowsInTheHomeListConnectsAndOpensThePlayScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// The home screen here is built from scratch, so the u_id is also written to the
		// preferences, alongside the application's value from setUp.
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", "u1").commit();
		WioiBasedFragmentActivity home = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		home.findViewById(R.id.ivTitleBtnRight).performClick();
		((GridView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		open(shadowOf(home).getNextStartedActivity());
		add.findViewById(R.id.camera_search_btn).performClick();
		EditText did = (EditText) add.findViewById(R.id.editDID);
		// the search runs four seconds of the app's clock while the camera answers on its own thread
		Waits.until(() -> {
			// Each poll advances the main looper by 25 ms. The app's four-second search timer
			// moves forward while the camera thread gets real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			return did.length() > 0;
		});
		assertEquals(DID, did.getText().toString());
		((EditText) add.findViewById(R.id.editPwd)).setText(NativeCaller.CAMERA_PWD);
		add.findViewById(R.id.camera_start_connect).performClick();
		// The setting page shows as soon as the connect button is tapped. The completion page only
		// follows once the camera answers, hence the wait below.
		assertEquals(View.VISIBLE, add.findViewById(R.id.setting_camera_ll).getVisibility());
		Waits.until(() -> add.findViewById(R.id.complete_camera_ll).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.complete_add_camera).performClick();
		// A first tap with an empty name field only raises the input_camera_user toast.
		assertEquals(add.getString(R.string.input_camera_user), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.camera_input_name)).setText("Door");
		add.findViewById(R.id.complete_add_camera).performClick();
		Camera camera = new CameraDao(add).queryAllCameraByDid("u1", DID);
		// The stored user is "admin" although only the password was typed on this path.
		assertEquals("admin", camera.getUser());
		assertEquals(NativeCaller.CAMERA_PWD, camera.getPwd());
		// A popup opens after saving, and tapping its button with this text finishes the add
		// screen.
		click(shadowOf(app).getLatestPopupWindow().getContentView(), "取消");
		assertTrue(add.isFinishing());

		// The home screen is built from the intent the add screen started, as the app would open
		// it.
		home = Robolectric.buildActivity(WioiBasedFragmentActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ExpandableListView tree = (ExpandableListView) home.findViewById(R.id.home_page_elv);
		ExpandableListAdapter list = tree.getExpandableListAdapter();
		// Group 1 of the tree holds the cameras, with the new one as its only child.
		assertEquals(1, list.getChildrenCount(1));
		assertEquals("Door", ((TextView) list.getChildView(1, 0, false, null, tree).findViewById(R.id.name_txt)).getText().toString());
		// The test waits until the camera's state reaches 2 before tapping, then checks that the
		// play screen is chosen for that state.
		Waits.until(() -> Integer.valueOf(2).equals(MicroSmartApplication.getInstance().getStatemap().get(DID)));
		tree.expandGroup(1);
		// The group is expanded first, so the flat position computed from the packed child
		// position points at the camera row.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		assertEquals(CameraPlayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DID, MicroSmartApplication.getInstance().getCameraDid());
	}

	@Test
	public void wrongPasswordShowsThePasswordPageAndStoresNothing() {
		open(new Intent(RuntimeEnvironment.getApplication(), CameraAddActivity.class));
		((EditText) add.findViewById(R.id.editDID)).setText(DID);
		((EditText) add.findViewById(R.id.editPwd)).setText("123456");
		add.findViewById(R.id.camera_start_connect).performClick();
		Waits.until(() -> add.findViewById(R.id.camera_pwderror_ll).getVisibility() == View.VISIBLE);
		assertNull(new CameraDao(add).queryAllCameraByDid("u1", DID));
		add.findViewById(R.id.pwd_error_next).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.uidandpwd_camera_ll).getVisibility());
	}

	@Test
	public void scannedUnknownIdShowsTheIdPage() {
		open(new Intent(RuntimeEnvironment.getApplication(), CameraAddActivity.class));
		add.findViewById(R.id.camera_scan_btn).performClick();
		// The scan button starts CaptureActivity for a result. The test fills its text field,
		// presses OK, and hands the capture screen's result back to the add screen by hand.
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		View screen = capture.findViewById(android.R.id.content);
		((EditText) find(screen, EditText.class)).setText("WIOI-999999-NONE");
		click(screen, "OK");
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("WIOI-999999-NONE", ((EditText) add.findViewById(R.id.editDID)).getText().toString());

		((EditText) add.findViewById(R.id.editPwd)).setText(NativeCaller.CAMERA_PWD);
		// The scanned ID matches no camera, so the ID-error page shows and no row is stored for
		// it.
		add.findViewById(R.id.camera_start_connect).performClick();
		Waits.until(() -> add.findViewById(R.id.camera_uiderror_ll).getVisibility() == View.VISIBLE);
		assertNull(new CameraDao(add).queryAllCameraByDid("u1", "WIOI-999999-NONE"));
	}

	/** The add screen, on its ID and password page. */
	private void open(Intent intent) {
		add = Robolectric.buildActivity(CameraAddActivity.class, intent).setup().get();
		add.findViewById(R.id.to_uidandpwd).performClick();
	}

	static void click(View root, String text) {
		View button = find(root, Button.class, text);
		// The assertion message names the text, so a missing button fails here and not with a null
		// pointer.
		assertTrue("no button " + text, button != null);
		button.performClick();
	}

	static View find(View root, Class<?> type) {
		return find(root, type, null);
	}

	private static View find(View view, Class<?> type, String text) {
		// With no text, any instance of the type matches. With text, the view is cast to TextView,
		// so callers pass TextView types such as Button or EditText.
		return Views.find(view, v -> type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())));
	}
}
