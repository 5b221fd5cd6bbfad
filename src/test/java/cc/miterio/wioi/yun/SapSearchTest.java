/*
 * Builds SapActivity directly and checks that its search word is laid out with a width. It then
 * checks that a tap opens a popup whose dots appear one after another. The first check comes right
 * after the tap, while the second dot is still invisible. The test waits for the fifth dot and
 * expects the first four to be visible by then.
 */
package cc.miterio.wioi.yun;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.yun.activity.SapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SapActivity opened by its class: its search word shows, and a tap on it shows the popup's five dots in turn. */
@RunWith(RobolectricTestRunner.class)
public class SapSearchTest {

	@Test
	public void theSearchWordShowsAndATapShowsTheFiveDots() {
		SapActivity sap = Robolectric.buildActivity(SapActivity.class).setup().get();
		TextView sss = (TextView) sap.findViewById(R.id.sss);
		assertEquals("Search", sss.getText().toString());
		// A width above zero shows the view was really laid out, not only present in the tree.
		assertTrue(sss.isShown() && sss.getWidth() > 0);

		sss.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final View dots = popup.getContentView();
		// Checked at once after the tap, before the looper lets the dots advance.
		assertEquals(View.INVISIBLE, dots.findViewById(R.id.point_2).getVisibility());
		Waits.until(() -> dots.findViewById(R.id.point_5).getVisibility() == View.VISIBLE);
		// Once the fifth dot shows, the earlier four are expected to be visible, which confirms
		// they are shown in turn rather than replaced.
		for (int id : new int[] { R.id.point_1, R.id.point_2, R.id.point_3, R.id.point_4 }) {
			assertEquals(View.VISIBLE, dots.findViewById(id).getVisibility());
		}
	}
}
