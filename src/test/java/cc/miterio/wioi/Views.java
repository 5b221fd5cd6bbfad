package cc.miterio.wioi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens a screen started, and the views a user sees in a screen's or a popup's tree. */
public final class Views {

	private Views() {
	}

	/** The intent of the screen that from started last, which must be expected. */
	public static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The first button in v's tree that shows this text, or null. */
	public static Button button(View v, String text) {
		return (Button) find(v, view -> view instanceof Button && text.equals(((Button) view).getText().toString()));
	}

	/** The first view in v's tree, v first, that matches, or null. */
	public static View find(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
