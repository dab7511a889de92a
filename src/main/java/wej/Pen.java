/*
 * Wraps an Android Paint set up to stroke lines with a given colour and width and round caps, and
 * reads colour and width back from it. Style is always reported as solid. The PS_ constants
 * describe a style word split into bit fields by their masks: 0xF for line style, 0xF00 for end
 * cap, 0xF000 for join and 0xF0000 for pen type.
 */
package wej;

import android.graphics.Paint;

import com.quasafen.view.AnView;

public class Pen extends GdiObject
{

	private static final String LOG_TAG = "Pen";
	private static final int PS_ALTERNATE = 0x00000008;
	private static final int PS_COSMETIC = 0x00000000;
	private static final int PS_DASH = 0x00000001;
	private static final int PS_DASHDOT = 0x00000003;
	private static final int PS_DASHDOTDOT = 0x00000004;
	private static final int PS_DOT = 0x00000002;
	private static final int PS_ENDCAP_FLAT = 0x00000200;
	private static final int PS_ENDCAP_MASK = 0x00000F00;
	private static final int PS_ENDCAP_ROUND = 0x00000000;
	private static final int PS_ENDCAP_SQUARE = 0x00000100;
	private static final int PS_GEOMETRIC = 0x00010000;
	private static final int PS_INSIDEFRAME = 0x00000006;
	private static final int PS_JOIN_BEVEL = 0x00001000;
	private static final int PS_JOIN_MASK = 0x0000F000;
	private static final int PS_JOIN_MITER = 0x00002000;
	private static final int PS_JOIN_ROUND = 0x00000000;
	private static final int PS_NULL = 0x00000005;
	private static final int PS_SOLID = 0x00000000;
	private static final int PS_STYLE_MASK = 0x0000000F;
	private static final int PS_TYPE_MASK = 0x000F0000;
	private static final int PS_USERSTYLE = 0x00000007;
	public Paint paint;

	public Pen(final int width, final int color)
	{
		paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * The new Paint copies the source's settings, so later changes to one pen's paint leave the
	 * other unchanged.
	 */
	public Pen(final Pen copy)
	{
		paint = new Paint(copy.paint);
	}

	int GetColor()
	{
		return paint.getColor();
	}

	@Override
	int GetObjectType()
	{
		return OBJ_PEN;
	}

	int GetStyle()
	{
		return PS_SOLID; // default solid
	}

	/**
	 * The float stroke width is truncated toward zero, e.g. 2.7 returns 2.
	 */
	int GetWidth()
	{
		return (int) paint.getStrokeWidth();
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			AnView.LOG_LIFECYCLE(LOG_TAG);
		}
		finally
		{
			super.finalize();
		}
	}
}
