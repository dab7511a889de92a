package wej;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawing calls the engine makes on a device context, with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContextTest {

	/**
	 * Both renderings start from a fresh 60 by 20 bitmap of the same size, so sameAs compares them
	 * pixel for pixel.
	 */
	private static Bitmap page() {
		return Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
	}

	/** A byte span is the length bytes from the offset, for measuring and drawing alike. */
	@Test
	public void byteSpansMeasureAndDrawTheirOwnCharacters() {
		// "keeper " is 7 characters, so offset 7 with length 7 covers exactly "lantern".
		byte[] line = "keeper lantern".getBytes(StandardCharsets.US_ASCII);
		// A context without a canvas still measures text.
		Context dc = new Context((Canvas) null);
		assertEquals(dc.MeasureTextInt("lantern"), dc.MeasureTextInt(line, 7, 7));

		Bitmap expected = page();
		new Context(new Canvas(expected)).PlaceText(0, 0, "lantern");
		Bitmap drawn = page();
		new Context(new Canvas(drawn)).PlaceText(0, 0, line, 7, 7);
		assertTrue(drawn.sameAs(expected));
	}

	/** The unfiltered copy takes the source rectangle, not the whole source bitmap. */
	@Test
	public void unfilteredCopyTakesTheSourceRectangle() {
		Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		source.setPixel(0, 0, Color.RED);
		source.setPixel(1, 0, Color.BLUE);
		Context from = new Context((Canvas) null);
		from.Select(source);
		Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The source rectangle starts at column 1, the blue pixel, so copying from the bitmap's
		// origin would give red at the target's top left.
		new Context(new Canvas(target)).PlaceBitmapNoFilter(0, 0, 4, 4, from, 1, 0, 2, 1);
		assertEquals(Color.BLUE, target.getPixel(0, 0));
		// Blue in opposite corners shows the one source pixel stretched over the whole 4 by 4
		// target.
		assertEquals(Color.BLUE, target.getPixel(3, 3));
	}
}
