/*
 * Checks the feedback command's two routes and what happens when no app can take either. The
 * default publication's feedback address opens a browser chooser. When no activity can handle an
 * intent, the command toasts about the browser, tries e-mail, toasts again and returns false. A
 * second test writes a temporary publication whose `Feedback` header is a mailto address and
 * points the `publication` system property at it. It expects an e-mail chooser, then puts the
 * property back as it was.
 */
package com.quasafen.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.quasafen.pbx1.kjv.R;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: the publication's web URL in a browser chooser, else the e-mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Returns whether `onOptionsItemSelected` reported the feedback item as handled.
	 */
	private static boolean feedback(AnCommandActivity activity) {
		return activity.onOptionsItemSelected(activity.m_command_menuOptions.optionsMenu.findItem(R.id.feedback));
	}

	@Test
	public void feedbackOpensWebUrlOrFallsBackToEmail() {
		AnCommandActivity activity = Screens.startAccepted();
		assertTrue(feedback(activity));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://feedback.example.com/harbour-lantern-almanac"), view.getData());

		// With `checkActivities(true)`, Robolectric's `startActivity` throws for intents no
		// registered activity can handle, so both the browser and e-mail choosers fail.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(feedback(activity));
		// Both toasts appear, the browser one first and the e-mail one last, which shows e-mail is
		// tried after the browser fails.
		assertTrue(ShadowToast.showedToast("No web browser is installed."));
		assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailtoFeedbackUrlGoesToEmailChooser() throws Exception {
		Path publication = Files.createTempFile("publication", ".txt");
		// Header lines `Title:` and `Feedback:` come first, then a blank line, then a `# ` heading
		// with its text. The address after `mailto:` becomes the single `EXTRA_EMAIL` entry.
		Files.writeString(publication, "Title: Tide Tables\nFeedback: mailto:keeper@example.org\n\n# Tides\nHigh water comes later each day.\n");
		// The previous value is kept so that later tests in the same JVM read the same publication
		// as before this test.
		String before = System.getProperty("publication");
		System.setProperty("publication", publication.toString());
		try {
			AnCommandActivity activity = Screens.startAccepted();
			assertTrue(feedback(activity));
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] {"keeper@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		} finally {
			if (before == null)
				System.clearProperty("publication");
			else
				System.setProperty("publication", before);
			// The temporary file is removed even when an assertion fails.
			Files.delete(publication);
		}
	}
}
