/*
 * Robolectric tests for the help screen. The first test clicks list rows 1 to 9: a row with a page
 * must start HelpContentActivity with the bundled asset URL and a title resource; row 5 starts
 * nothing, and the other rows without a page toast instead. It then opens the first started page
 * and checks its title, loaded URL and back button. The second test builds the footer view and
 * checks that the hotline asks in a popup before starting a call, and that the footer links start
 * view intents.
 */
package cc.miterio.wioi.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help centre: its entries open the bundled pages, the footer calls and opens the web. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Prefix of the URLs for pages bundled as app assets.
	 */
	private static final String ASSET = "file:///android_asset/";

	@Test
	public void entriesOpenTheirBundledPagesAndTheRestAreComingSoon() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.help_listview);
		// The index is the list position; null means the row has no page.
		String[] pages = { null, "socket_function_en.html", "control_function_en.html", "camera_function_en.html", null,
				null, "socket_problems_en.html", "control_problems_en.html", "camera_problems_en.html", null };
		Intent first = null;
		// Row 0 is never clicked.
		for (int row = 1; row < pages.length; row++) {
			list.performItemClick(null, row, row);
			Intent page = shadowOf(help).getNextStartedActivity();
			// Row 5 is a header, so it starts nothing and shows no toast.
			if (row == 5) {
				assertNull(page); // a header
			} else if (pages[row] == null) {
				assertNull(page);
				assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(HelpContentActivity.class.getName(), page.getComponent().getClassName());
				assertEquals(ASSET + pages[row], page.getStringExtra("url"));
				// Rows before the header get the function title, rows after it the FAQ title.
				assertEquals(row < 5 ? R.string.function_classify : R.string.faq, page.getIntExtra("title", 0));
				try (InputStream in = help.getAssets().open(pages[row])) {
					// The first byte must be positive, so an empty asset, whose read returns -1,
					// fails.
					assertTrue(in.read() > 0);
				}
				// Keeps the first page intent that was started, which is row 1's.
				first = first == null ? page : first;
			}
		}

		HelpContentActivity content = Robolectric.buildActivity(HelpContentActivity.class, first).setup().get();
		assertEquals("Functions", ((TextView) content.findViewById(R.id.title_tv)).getText().toString());
		WebView web = (WebView) content.findViewById(R.id.webview_lifefunction);
		assertEquals(ASSET + "socket_function_en.html", shadowOf(web).getLastLoadedUrl());
		content.findViewById(R.id.back_iv).performClick();
		assertTrue(content.isFinishing());
	}

	@Test
	public void footerCallsTheHotlineAfterAskingAndOpensTheWebPages() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.help_listview);
		// Position 10 comes after the ten list rows, so the adapter returns the footer.
		View footer = list.getAdapter().getView(10, null, list);

		footer.findViewById(R.id.servicetel_tv).performClick();
		// Tapping the number only opens a confirmation popup; nothing is started yet.
		assertNull(shadowOf(help).getNextStartedActivity());
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Views.button(pop, "Call").performClick();
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		// The website and blog entries each start a view intent for their page.
		footer.findViewById(R.id.byunwebsite_tv).performClick();
		Intent web = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example", web.getDataString());
		footer.findViewById(R.id.microblog_tv).performClick();
		assertEquals("http://weibo.com/sample_account", shadowOf(help).getNextStartedActivity().getDataString());
	}
}
