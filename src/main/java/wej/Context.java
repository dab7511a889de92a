/*
 * Wraps an Android Canvas in a drawing state and turns integer-coordinate drawing calls into
 * Canvas operations. The state holds the selected pen, brush, font and bitmap, the text color and
 * alignment, the background mode and a current position. Shape methods fill with the brush color
 * and outline with the pen's Paint, while text methods measure and draw through the font's Paint.
 * Save pushes a copy of the state onto a chain and calls Canvas.save; Restore walks that chain
 * back and calls Canvas.restore once for each level it pops. Select swaps in a pen, font, brush or
 * bitmap and returns the previous one, and selecting a bitmap can create the canvas.
 */
package wej;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.quasafen.activity.NoOp;
import com.quasafen.view.AnView;

import java.nio.charset.Charset;

public class Context extends GdiObject {

    private static final String LOG_TAG = "Context";
    private static final boolean D_bFixGetClipBounds = true;
    private static final boolean bAndroidDebug = true;
    private static final boolean bAndroidDebugDangerous = false;

    /**
     * Alignment flags share one int, m_align: bit 0 turns on current-position updates, the bits in
     * 0x06 pick horizontal placement and the bits in 0x18 pick vertical placement.
     */
    private static final int TA_NOUPDATECP = 0x0000;
    private static final int TA_UPDATECP   = 0x0001;

    private static final int TA_LEFT    = 0x0000;
    private static final int TA_RIGHT   = 0x0002;
    private static final int TA_CENTER  = 0x0006;

    private static final int TA_TOP      = 0x0000;
    private static final int TA_BOTTOM   = 0x0008;
    private static final int TA_BASELINE = 0x0018;

    /**
     * Masks used by PlaceTextBasic; a masked value that matches no case, such as 0x04 horizontally
     * or 0x10 vertically, leaves that shift at zero.
     */
    private static final int TA_VERTICAL   = TA_BASELINE;
    private static final int TA_HORIZONTAL = TA_CENTER;



    /**
     * Created lazily on first use and shared by every instance; each call sets the color before
     * drawing, so no color carries over between contexts.
     */
    private static Paint m_paintFillRect;
    private static PorterDuffXfermode m_xfermodeInvert;
    private static Paint m_paintInvert;

    private static Paint m_paintFillCircle;
    private static Paint m_paintFrameRect;
    private static Paint m_paintRectangle;
    private static Paint m_paintEllipse;

    /**
     * Shared defaults handed to every new Context, so changing one of these objects in place
     * affects every context still using it.
     */
    private static Pen   m_penDefault   = new Pen(1, Color.BLACK);
    private static Font  m_fontDefault  = new Font(12,0,Font.ANSI_CHARSET);
    private static Brush m_brushDefault = new Brush(Color.BLACK);

    /**
     * Shared scratch objects for Polygon; the path is reset at the start of each call.
     */
    static Paint m_paintPolygon = new Paint();
    static Path  m_circuitPolygon = new Path();



    /**
     * Head of the chain of saved states, where each snapshot's own m_contextSaved points to the
     * state saved before it; m_i_contextSavedNum counts the levels and is what Save returns.
     */
    private Context   m_contextSaved        = null;
    private int       m_i_contextSavedNum   = 0;

    /**
     * Null when built from a null canvas or after Select(null); Save and Restore check for this,
     * but the drawing methods do not.
     */
    private Canvas    m_canvas;

    private int       m_yPosition;
    private int       m_xPosition;
    private int       m_clrBackground;
    private boolean   m_bBackgroundModeOpaque;
    private int       m_clrText;
    private int       m_align;
    private Pen       m_pen;
    private Font      m_font;
    private Bitmap    m_bitmap;
    private Brush     m_brush;

    /**
     * Gates trace output and starts false, so trace logs nothing unless this is set.
     */
    private boolean m_bTrace = false;



    /**
     * Starts with the shared default pen, font and brush and no bitmap. Text is black on a white
     * background in transparent mode, with left-top alignment, no position updates and position
     * (0,0).
     */
    public Context(Canvas c)
    {
        m_canvas = c;
        if (m_canvas == null) {
            trace("m_canvas == null");
            }

        m_yPosition           = 0;
        m_xPosition           = 0;
        m_clrBackground       = Color.WHITE;
        m_bBackgroundModeOpaque = false;
        m_clrText             = Color.BLACK;
        m_align               = 0;
        m_pen                 = m_penDefault;
        m_font                = m_fontDefault;
        m_bitmap              = null;
        m_brush               = m_brushDefault;

    }

    /**
     * Builds the snapshot used by Save. It copies the state through Set but holds no canvas and a
     * zero counter, so it serves as a record rather than as a drawing target.
     */
    public Context(Context c)
    {
        this.Set(c, true);
    }

    /**
     * Copies every state field except the canvas and the save counter; pen, font, brush and bitmap
     * are shared references. Copying m_contextSaved is what links a snapshot to the one saved
     * before it.
     */
    private void Set(Context c, boolean bMustGoToNullBitmap)
    {
        m_contextSaved        = c.m_contextSaved;
        m_xPosition           = c.m_xPosition;
        m_yPosition           = c.m_yPosition;
        m_clrBackground       = c.m_clrBackground;
        m_bBackgroundModeOpaque = c.m_bBackgroundModeOpaque;
        m_clrText             = c.m_clrText;
        m_align               = c.m_align;
        m_pen                 = c.m_pen;
        m_font                = c.m_font;
        m_bitmap              = c.m_bitmap;
        m_brush               = c.m_brush;


    }



    /**
     * Removes the rectangle from the clip; the result is the Canvas answer to whether the clip is
     * still non-empty.
     */
    public boolean DifferenceClipRect(int left, int top, int right, int bottom) {
        return m_canvas.clipRect(left, top, right, bottom, Region.Op.DIFFERENCE);
    }

    /**
     * Fills the full rectangle with the brush color, then strokes the oval shrunk by one pixel at
     * right and bottom with the pen; for example, (0,0,10,10) is outlined as (0,0,9,9).
     */
    public void Ellipse(int Left, int Top, int Right, int Bottom) {
        if (m_paintEllipse == null) {
            m_paintEllipse = new Paint();
        }
        m_paintEllipse.setColor(m_brush.color);

        RectF oval = new RectF(Left, Top, Right, Bottom);
        m_canvas.drawOval(oval, m_paintEllipse);

        oval = new RectF(Left, Top, Right-1, Bottom-1);
        m_canvas.drawOval(oval, m_pen.paint);
    }

    /**
     * A null brush falls back to the selected brush; unlike FillRect, this paint is anti-aliased,
     * so circle edges are blended.
     */
    public void FillCircle(int xc, int yc, int r, Brush brush) {
        if (m_paintFillCircle == null) {
            m_paintFillCircle = new Paint();
            m_paintFillCircle.setAntiAlias(true);
        }
        int color = brush == null ? m_brush.color : brush.color;
        m_paintFillCircle.setColor(color);
        m_canvas.drawCircle(xc, yc, r, m_paintFillCircle);
    }

    public void FillColor(int color) {
        m_canvas.drawColor(color);
    }

    /**
     * Fills with the given brush color, or with the selected brush's color when brush is null; no
     * pen outline is drawn.
     */
    public void FillRect(int left, int top, int right, int bottom, Brush brush) {
        if (m_paintFillRect == null) {
            m_paintFillRect = new Paint();
        }
        int color = brush == null ? m_brush.color : brush.color;
        m_paintFillRect.setColor(color);
        m_canvas.drawRect(left, top, right, bottom, m_paintFillRect);
    }

    /**
     * Strokes an outline in the brush color, not the pen, with the default hairline width. The
     * outline starts one pixel up and left, so (10,10,20,20) is drawn as (9,9,20,20).
     */
    public void FrameRect(int left, int top, int right, int bottom, Brush brush) {
        if (m_paintFrameRect == null) {
            m_paintFrameRect = new Paint();
            m_paintFrameRect.setStyle(Paint.Style.STROKE);
        }
        int color = brush == null ? m_brush.color : brush.color;
        m_paintFrameRect.setColor(color);
        m_canvas.drawRect(left - 1, top - 1, right, bottom, m_paintFrameRect);
    }

    public int GetBackColor() {
        return m_clrBackground;
    }

    public boolean GetBackModeOpaque() {
        return m_bBackgroundModeOpaque;
    }

    /**
     * Canvas.getClipBounds returns false for an empty clip; in that case the whole canvas,
     * (0,0,width,height), is returned instead.
     */
    public Rect GetClipBounds(){
        Rect r = new Rect();
        if (!m_canvas.getClipBounds(r)) {
            r.left = 0;
            r.right = m_canvas.getWidth();
            r.top = 0;
            r.bottom = m_canvas.getHeight();
        }
        return r;
    }

    /**
     * Unlike the overload above, this leaves result as Canvas filled it and reports an empty clip
     * by returning false.
     */
    public boolean GetClipBounds(Rect result){
        return m_canvas.getClipBounds(result);
    }

    /**
     * Returns the selected pen, brush, font or bitmap for those codes and this context for the two
     * DC codes; every other code, known or not, yields null.
     */
    public Object GetCurrentObject(int objType){

        Object o;
        switch (objType) {
        case OBJ_PEN:
            o = m_pen;
            break;

        case OBJ_BRUSH:
            o = m_brush;
            break;

        case OBJ_DC:
        case OBJ_METADC:
            o = this;
            break;

        case OBJ_PAL:
            o = null;
            break;

        case OBJ_FONT:
            o = m_font;
            break;

        case OBJ_BITMAP:
            o = m_bitmap;
            break;

        case OBJ_REGION:
            o = null;
            break;

        case OBJ_METAFILE:
            o = null;
            break;

        case OBJ_MEMDC:
            o = null;
            break;

        case OBJ_EXTPEN:
            o = null;
            break;

        case OBJ_ENHMETADC:
            o = null;
            break;

        default:
            o = null;
        }

        return o;
    }

    @Override
    int GetObjectType() {
        return OBJ_DC;
    }

    public Point GetPosition() {
        return new Point(m_xPosition, m_yPosition);
    }

    public int GetPositionX() {
        return m_xPosition;
    }

    public int GetPositionY() {
        return m_yPosition;
    }

    public int GetTextAlign() {
        return m_align;
    }

    public int GetTextColor() {
        return m_clrText;
    }

    /**
     * True when bit 0 of the alignment is set, so 0x19 gives true and 0x18 gives false.
     */
    public boolean GetTextPositionUpdate() {
        return (m_align & TA_UPDATECP) != 0;
    }

    public boolean IntersectClipRect(int left, int top, int right, int bottom) {
        return m_canvas.clipRect(left, top, right, bottom);
    }

    /**
     * Blends blue at alpha 64 of 255 over the rectangle in source-over mode, so the pixels beneath
     * stay visible under a tint.
     */
    public void InvertRect(int left, int top, int right, int bottom) {
        if (m_paintInvert == null) {
            m_paintInvert = new Paint();
            m_paintInvert.setColor(Color.argb(64,0,0,255));
            m_xfermodeInvert = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
            m_paintInvert.setXfermode(m_xfermodeInvert);
        }
        m_canvas.drawRect(left, top, right, bottom, m_paintInvert);
    }

    /**
     * Draws from the current position to (x,y) and then moves there, so consecutive calls draw a
     * connected polyline.
     */
    public void Line(int x, int y) {
        Line(m_xPosition, m_yPosition, x, y);
        m_xPosition = x;
        m_yPosition = y;
    }

    /**
     * The stroke width is truncated before the odd test, so 1.5 counts as 1 and 2.9 counts as 2.
     */
    public void Line(int x0, int y0, int x1, int y1) {
        int w = (int) m_pen.paint.getStrokeWidth();
        // odd stroke widths: shift lines drawn towards smaller coordinates by one pixel
        if ((w & 1) != 0) {
            // For example, with width 1 the line (10,5)-(2,5) becomes (11,5)-(3,5); lines running
            // right or down are unchanged.
            if (x1 < x0) {
                x0++;
                x1++;
            }
            if (y1 < y0) {
                y0++;
                y1++;
            }
        }
        m_canvas.drawLine(x0, y0, x1, y1, m_pen.paint);
    }

    /**
     * Rounds the measured width to the nearest pixel, so 12.4 gives 12 and 12.5 gives 13; null
     * text gives 0.
     */
    public int MeasureTextInt(String text) {
        int result = 0;

        if (bAndroidDebug) {
            if (".".equals(text)) {
                NoOp.doNothing();
            }
        }

        if (text == null) {
            NoOp.doNothing();
        }
        else {
            result = (int) (m_font.m_paint.measureText(text) + 0.5);
        }

        if (result == 0) {
            if (bAndroidDebug) {
                if (".".equals(text)) {
                    NoOp.doNothing();
                }
                else {
                    NoOp.doNothing();
                }
            }
        }

        return result;
    }

    /**
     * Decodes the whole array as windows-1252, which maps one byte to one char, so offset and
     * length index bytes and chars alike. A range past the end throws
     * StringIndexOutOfBoundsException.
     */
    public int MeasureTextInt(byte[] text, int offset, int length) {
        Charset cs = Charset.forName ("windows-1252");

        return MeasureTextInt((new String(text, cs)).substring(offset, offset + length));
    }

    /**
     * Scales the source rectangle of c's selected bitmap into the destination rectangle with
     * bitmap filtering; nothing is drawn when c has no bitmap.
     */
    public void PlaceBitmap(int left, int top, int right, int bottom, Context c, int x1, int y1, int x2, int y2) {
        if (c.m_bitmap == null) {
            trace("fromC.m_bitmap == null");
            return;
        }

        Rect src = new Rect(x1, y1, x2, y2);
        Rect dst = new Rect(left, top, right, bottom);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        m_canvas.drawBitmap(c.m_bitmap, src, dst, p);
    }

    /**
     * Works like PlaceBitmap but takes the bitmap directly; a null bitmap draws nothing.
     */
    public void PlaceBitmapFromHandle(int left, int top, int right, int bottom, Bitmap bm, int x1, int y1, int x2, int y2) {
        if (bm == null) {
            trace("bm == null");
            return;
        }

        Rect src = new Rect(x1, y1, x2, y2);
        Rect dst = new Rect(left, top, right, bottom);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        m_canvas.drawBitmap(bm, src, dst, p);
    }

    /**
     * Allocates a nearest-neighbour copy of the source rectangle sized right-left by bottom-top on
     * every call. A zero or negative size makes createScaledBitmap throw.
     */
    public void PlaceBitmapNoFilter(int left, int top, int right, int bottom, Context c, int x1, int y1, int x2, int y2) {
        if (c.m_bitmap == null) {
            trace("fromC.m_bitmap == null");
            return;
        }


        boolean filter = false;
        // A source rectangle reaching outside c's bitmap makes createBitmap throw; the scaled copy
        // is drawn at (left,top) with no paint.
        Bitmap b = Bitmap.createScaledBitmap(Bitmap.createBitmap(c.m_bitmap, x1, y1, x2 - x1, y2 - y1), right-left, bottom-top, filter);
        m_canvas.drawBitmap(b, left,top, null);
    }

    /**
     * Pixels are read from colors starting at offset with a row stride of wholeWidth. When
     * colorAlpha is false, the alpha channel is ignored.
     */
    public void PlaceBitmapPixels(int left, int top, int w, int h, int[] colors, int offset, int wholeWidth, boolean colorAlpha){
        // colors must hold at least offset + (h-1)*wholeWidth + w entries.
        m_canvas.drawBitmap(colors, offset, wholeWidth, left, top, w, h, colorAlpha, null);
    }

    public void PlaceText(int x, int y, String text) {
        if (text == null) {
            NoOp.doNothing();
        }
        else {
            PlaceTextBasic(x, y, text);
        }
    }

    /**
     * Uses the same byte decoding as MeasureTextInt, then draws the result as a string.
     */
    public void PlaceText(int x, int y, byte[] text, int offset, int length) {
        Charset cs = Charset.forName ("windows-1252");
        PlaceText(x, y, (new String(text, cs)).substring(offset, offset + length));
    }

    /**
     * Draws at (x,y), or at the current position when update mode is on, shifted by the alignment
     * bits and optionally over a background box. It then advances the current x by the text width.
     */
    public void PlaceTextBasic(int x, int y, String sptext) {

        if (GetTextPositionUpdate()) {
            x = m_xPosition;
            y = m_yPosition;
        }

        // top is negative, above the baseline, and bottom is positive; together they bound the box
        // used for top or bottom alignment and for the opaque background.
        float width = m_font.m_paint.measureText(sptext);
        Paint.FontMetrics fontMetrics = m_font.m_paint.getFontMetrics();
        float top = fontMetrics.top + fontMetrics.leading;
        float bottom = fontMetrics.bottom;

        float shiftX = 0;
        float shiftY = 0;

        switch(m_align & TA_HORIZONTAL) {
            case TA_LEFT:
                shiftX = 0;
                break;
            case TA_RIGHT:
                shiftX = -width;
                break;
            case TA_CENTER:
                shiftX = -width/2;
                break;
        }
        // For example, with top -11 and leading 0, TA_TOP gives shiftY 11, so the baseline lands
        // at y+11 and the glyph box starts at y.
        switch(m_align & TA_VERTICAL) {
            case TA_TOP:
                shiftY = -top;
                break;
            case TA_BOTTOM:
                shiftY = -bottom;
                break;
            case TA_BASELINE:
                shiftY = 0;
                break;
        }

        // Opaque mode fills the text box, the text width wide and from top to bottom around the
        // shifted baseline, before the text is drawn.
        if (m_bBackgroundModeOpaque) {
            Paint paintBack = new Paint();
            paintBack.setColor(m_clrBackground);
            m_canvas.drawRect(x + shiftX, top + (y + shiftY), x + shiftX + width, bottom + (y + shiftY), paintBack);
        }

        // The font's Paint is recolored on every call because several contexts with different text
        // colors may share it.
        m_font.m_paint.setColor(m_clrText);

        m_canvas.drawText(sptext, x+shiftX, y+shiftY, m_font.m_paint);


        // Only x advances, truncated: starting from 10 with width 42.7 it becomes 52, while y
        // stays unchanged.
        if (GetTextPositionUpdate()) {
            m_xPosition = (int)(x + width);
        }
    }

    /**
     * points holds interleaved x,y pairs, so it needs at least 2*nPoints entries with nPoints at
     * least 1. The shape is filled with the brush color first and then outlined edge by edge with
     * the pen through Line.
     */
    public void Polygon(int[] points, int  nPoints) {
        m_circuitPolygon.reset();
        m_circuitPolygon.moveTo(points[0], points[1]);
        for(int i = 1; i < nPoints; i++){
            m_circuitPolygon.lineTo(points[i*2], points[i*2+1]);
        }


        // The closing edge is added only when the last point differs from the first; for
        // (0,0),(10,0),(0,10) it adds (0,10)-(0,0), and a list ending on its first point is not
        // closed twice.
        boolean bclose =  points[0] != points[(nPoints-1) * 2]                  ||
                          points[1] != points[(nPoints-1) * 2 + 1];
        if (bclose)
            m_circuitPolygon.lineTo(points[0], points[1]);

        m_paintPolygon.setColor(m_brush.color);
        m_canvas.drawPath(m_circuitPolygon, m_paintPolygon);



        // Each edge goes through Line, so the odd-width pixel shift applies to the outline just as
        // it does to single lines.
        for(int i = 0; i < nPoints-1; i++){
            Line(points[i * 2], points[i * 2 + 1], points[(i + 1) * 2], points[(i + 1) * 2 + 1]);
        }
        if (bclose) {
            Line(points[(nPoints - 1) * 2], points[(nPoints - 1) * 2 + 1], points[0], points[1]);
        }
    }

    /**
     * True when the rectangle lies wholly outside the clip, so callers can skip drawing it.
     */
    public boolean RectOutsideClip(int left, int top, int right, int bottom) {
        return m_canvas.quickReject(left, top, right, bottom, Canvas.EdgeType.AA);
    }

    /**
     * Uses the same order as Ellipse: the brush fills the full rectangle, then the pen strokes it
     * shrunk by one pixel at right and bottom.
     */
    public void Rectangle(int left, int top, int right, int bottom) {
        if (m_paintRectangle == null) {
            m_paintRectangle = new Paint();
        }
        m_paintRectangle.setColor(m_brush.color);
        m_canvas.drawRect(left, top, right, bottom, m_paintRectangle);
        m_canvas.drawRect(left, top, right-1, bottom-1, m_pen.paint);

    }

    /**
     * Pops saved states down to and including level i, calling Canvas.restore once per level. A
     * negative i counts back from the top, so with 3 levels, -1 becomes 3 and restores only the
     * latest.
     */
    public void Restore(int i) {
        if (i < 0)
            i += m_i_contextSavedNum +1;

        while (i <= m_i_contextSavedNum) {
            if (m_canvas == null) {
                trace("m_canvas == null");
            } else {
                m_canvas.restore();
            }

            // Levels above i are unlinked, and at level i the snapshot is copied back, which also
            // relinks the chain to the level below. With 3 levels, Restore(2) drops level 3,
            // restores the second save and leaves the counter at 1.
            if (i != m_i_contextSavedNum)
                m_contextSaved = m_contextSaved.m_contextSaved;
            else
                this.Set(m_contextSaved, false);

            m_i_contextSavedNum--;
        }
    }

    /**
     * Returns the new depth, 1 for the first save, which Restore accepts to return to this state.
     */
    public int Save() {
        if (m_canvas == null) {
            trace("m_canvas == null");
            }
        else {
            m_canvas.save();
        }

        // The snapshot copies the current chain head, so it links to the previous save before it
        // becomes the new head.
        m_contextSaved = new Context(this);
        return ++m_i_contextSavedNum;
    }





    /**
     * Swaps in the object by its type and returns the one it replaces; any other type returns null
     * and changes nothing. A null argument deselects the bitmap and drops the canvas.
     */
    public Object Select(Object object){
        Object result;


        if (object instanceof Pen) {
            result = m_pen;
            m_pen  = (Pen) object;
        }
        else if (object instanceof Font) {
            result = m_font;
            m_font = (Font) object;
        }
        else if (object instanceof Brush) {
            result = m_brush;
            m_brush = (Brush) object;
        }
        else if (object instanceof Bitmap || object == null) {

            result = m_bitmap;
            m_bitmap  = (Bitmap) object;

            if (object == null) {
                    m_canvas = null;

            }
            else {
                if (m_canvas == null) {
                    // A canvas is created only when none exists and the bitmap is mutable; if a
                    // canvas exists, the bitmap is recorded but drawing still targets that canvas.
                    if (m_bitmap.isMutable()) {
                        m_canvas = new Canvas(m_bitmap);
                        m_canvas.setBitmap(m_bitmap);
                    }
                }
            }
        }
        else {
            result = null;
        }

        return result;
    }

    public void SelectNull(Object object){
        this.Select(object);
    }

    public int SetBackColor(int cr) {
        int result = m_clrBackground;
        m_clrBackground = cr;
        return result;
    }

    public boolean SetBackModeOpaque(boolean b) {
        boolean result = m_bBackgroundModeOpaque;
        m_bBackgroundModeOpaque = b;
        return result;
    }

    public void SetPosition(int x, int y) {
        m_xPosition = x;
        m_yPosition = y;
    }

    /**
     * Replaces every alignment bit, including the position-update bit, and returns the old value.
     */
    public int SetTextAlign(int fmode) {
        int result = m_align;
        m_align = fmode;
        return result;
    }

    public int SetTextColor(int cr) {
        int result = m_clrText;
        m_clrText = cr;
        return result;
    }

    /**
     * Changes only bit 0 and keeps the other alignment bits, so 0x18 with true becomes 0x19;
     * returns the previous flag.
     */
    public boolean SetTextPositionUpdate(boolean b) {
        boolean result = GetTextPositionUpdate();
        SetTextAlign((b ? TA_UPDATECP : TA_NOUPDATECP) | (m_align & ~TA_UPDATECP));
        return result;
    }

    /**
     * Android reports ascent as a negative distance above the baseline, while the descent below is
     * positive.
     */
    public int TextAscentInt() {
        return m_font.m_paint.getFontMetricsInt().ascent;
    }

    public int TextDescentInt() {
        return m_font.m_paint.getFontMetricsInt().descent;
    }

    /**
     * Only logs a lifecycle event; super.finalize sits in finally, so it runs even if logging
     * throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            AnView.LOG_LIFECYCLE(LOG_TAG);
        } finally {
            super.finalize();
        }

    }


    /**
     * Logs under the runtime class's simple name when m_bTrace is set.
     */
    public void trace(String s){
        if (m_bTrace) {
            Log.d(this.getClass().getSimpleName(), s);
        }
    }
}
