/*
 * Checks under Robolectric that a message box built on a live activity shows at once, offers only
 * the buttons of its type, and on a press closes and passes that button's id to its informer.
 */
package wej;

import android.app.Activity;
import android.widget.Button;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	@Test
	public void boxShowsButtonsOfItsTypeAndReportsThePressedOne() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<Integer> results = new ArrayList<>();
		MessageBox box = new MessageBox(activity, "Keep the changes?", "Settings", MessageBox.MB_YESNOCANCEL, new MessageBox.ResultInformer() {
			@Override
			public void MessageBoxResult(android.content.Context context, int result) {
				results.add(result);
			}
		});
		assertTrue(box.isShowing());
		assertEquals("Yes", ((Button) box.findViewById(MessageBox.IDYES)).getText().toString());
		assertEquals("Cancel", ((Button) box.findViewById(MessageBox.IDCANCEL)).getText().toString());
		// A yes/no/cancel box has no OK button, so looking up that id finds nothing.
		assertNull(box.findViewById(MessageBox.IDOK));
		box.findViewById(MessageBox.IDNO).performClick();
		assertFalse(box.isShowing());
		// The list holds exactly one result, so the informer ran once, with the pressed button's
		// id.
		assertEquals(List.of(MessageBox.IDNO), results);
	}
}
