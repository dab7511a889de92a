/*
 * Drives the activity's engine-facing callbacks and checks what each one changes on screen. The
 * callbacks cover status toasts, the "Find" message box, view requests, the busy spinner and
 * `ShellExecute`. The view requests are invalidate, focus, scroll, posted messages and layout, and
 * they take effect only after the main looper is idled or stepped. For the whole class,
 * `TextToastWithView` gives each toast a message view with a `ColorDrawable` background, so
 * `background` and `textColor` can read back the colours `showToast` sets.
 */
package com.quasafen.activity;

import android.app.Dialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quasafen.antreeview.AnTreeView;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import wej.MessageBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Engine callbacks: status toasts, message boxes, view requests through MainHandler, busy spinner, ShellExecute. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineCallbacksTest.TextToastWithView.class)
public class EngineCallbacksTest {

	/**
	 * Robolectric's makeText gives a toast without a view; this one carries a message view, as the
	 * platform's text toasts do for apps targeting Android 10 and below, so showToast can colour it.
	 */
	@Implements(Toast.class)
	public static class TextToastWithView extends ShadowToast {
		/**
		 * Robolectric's own `makeText` builds the toast; then a dark-grey `ColorDrawable` layout
		 * holding a `TextView` with id `android.R.id.message` is set as its view.
		 */
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			LinearLayout view = new LinearLayout(context);
			view.setBackground(new ColorDrawable(Color.DKGRAY));
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}

	/**
	 * Throws `ClassCastException` if `showToast` left a background that is not a `ColorDrawable`.
	 */
	private static int background(View toastView) {
		return ((ColorDrawable) toastView.getBackground()).getColor();
	}

	private static int textColor(View toastView) {
		return ((TextView) toastView.findViewById(android.R.id.message)).getCurrentTextColor();
	}

	@Test
	public void searchReportsStatusToastAndMissingHitMessageBox() {
		AnCommandActivity activity = Screens.startAccepted();
		activity.m_search_view.setQuery("lantern", true);
		Screens.idle();
		int hits = Engine.get().hitCount();
		// The search toast text begins with the hit count, and its background is the same navy
		// used for severity 1 below.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(hits + " matches for \"lantern\""));
		assertEquals(Color.rgb(0, 0, 128), background(ShadowToast.getLatestToast().getView()));

		MenuItem findNext = activity.m_command_menuOptions.optionsMenu.findItem(R.id.find_next);
		// Stepping find-next once per hit stays within the hits; only the step past the last one
		// opens the "Find" message box.
		for (int i = 0; i < hits; i++)
			activity.onOptionsItemSelected(findNext);
		Screens.idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageBox);
		activity.onOptionsItemSelected(findNext);
		Screens.idle();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof MessageBox && box.isShowing());
		assertEquals("Find", shadowOf(box).getTitle().toString());
		// `IDOK` is the box's OK button, and clicking it dismisses the box.
		box.findViewById(MessageBox.IDOK).performClick();
		assertFalse(box.isShowing());
	}

	@Test
	public void statusToastColoursBySeverity() {
		AnCommandActivity activity = Screens.startAccepted();
		activity.showToast(0, "plain");
		// Later checks read this same view after each new call, so they pass only if `showToast`
		// recolours that one toast's view.
		View view = ShadowToast.getLatestToast().getView();
		Drawable plainBackground = view.getBackground();
		int plainText = textColor(view);
		// Each row is {severity, background, text colour}: 1 navy on white, 2 pale yellow with
		// black, 3 orange with white, 4 dark red with white.
		int[][] colours = {{1, Color.rgb(0, 0, 128), Color.WHITE}, {2, Color.rgb(255, 255, 192), Color.BLACK},
				{3, Color.rgb(255, 128, 0), Color.WHITE}, {4, Color.rgb(128, 0, 0), Color.WHITE}};
		for (int[] c : colours) {
			activity.showToast(c[0], "severity " + c[0]);
			assertEquals("severity " + c[0], ShadowToast.getTextOfLatestToast());
			assertEquals(c[1], background(view));
			assertEquals(c[2], textColor(view));
		}
		// A severity outside 1..4 puts back the original drawable object itself, checked with
		// `assertSame`, and the original text colour.
		activity.showToast(-1, "plain again");
		assertSame(plainBackground, view.getBackground());
		assertEquals(plainText, textColor(view));
	}

	@Test
	public void engineRequestsReachTheirViews() {
		AnCommandActivity activity = Screens.startAccepted();
		AnTreeView tree = activity.m_tree_view;
		// Clearing the flag makes `wasInvalidated` reflect only the `InvalidateRect` call below.
		shadowOf(tree).clearWasInvalidated();
		activity.InvalidateRect(tree, 0, 0, 10, 10);
		activity.SetFocus(tree);
		// The expected 35 is the 30 of the scroll-to plus the 5 of the scroll-by, so the posted
		// requests run in the order given.
		activity.postRequestScrollTo(tree, 0, 30);
		activity.postRequestScrollBy(tree, 1, 0, 5);
		// Command 105 in this posted message moves the engine to document 1, as the 105 offer
		// button does in `OfferPurchaseTest`.
		activity.postPostMessage(activity.m_rtf_view, 273, 105, 0);
		Screens.idle();
		assertTrue(shadowOf(tree).wasInvalidated());
		assertTrue(tree.isFocused());
		assertEquals(35, tree.getScrollY());
		assertEquals(1, Engine.get().documentIndex());

		activity.postRequestLayout(activity.contentView);
		// Only the next queued task, the posted layout request, is run, and the flags are read
		// right after it. The assertion shows that a layout request on the content view reaches
		// both the tree and the text view.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(tree.isLayoutRequested() && activity.m_rtf_view.isLayoutRequested());

		// True shows a `ProgressDialog` spinner; false dismisses that same dialog.
		activity.postDisplayBusy(activity.m_rtf_view, true);
		Screens.idle();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		activity.postDisplayBusy(activity.m_rtf_view, false);
		Screens.idle();
		assertFalse(spinner.isShowing());
	}

	@Test
	public void shellExecuteOpensUrlsOnly() {
		AnCommandActivity activity = Screens.startAccepted();
		// `ShellExecute` returns 33 when it starts a chooser around an `ACTION_VIEW` of the given
		// address.
		assertEquals(33, activity.ShellExecute("open", "https://example.org/page", "", "", 0));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/page"), view.getData());

		// Another verb, or an empty file argument, returns 0 and starts nothing;
		// `getNextStartedActivity` removes what it returns, so null here shows that neither call
		// started an activity.
		assertEquals(0, activity.ShellExecute("print", "https://example.org/page", "", "", 0));
		assertEquals(0, activity.ShellExecute("open", "", "", "", 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
