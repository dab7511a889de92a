/*
 * Builds the text Paint that Context uses to draw and measure text, from a pixel size and a set of
 * style bits, and answers font-attribute queries from that Paint. Bold and italic come from the
 * typeface when it has them, and otherwise from fake bold and a text skew. Strike-through and
 * underline become Paint flags, and most other getters return fixed defaults.
 */
package wej;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.quasafen.view.AnView;

public class Font extends GdiObject {

    private static final String LOG_TAG = "Font";

	/**
	 * Style bits combined into typeCode; for example, Bold|Underline is 9.
	 */
	public static final int Bold          = 1;
	public static final int Italic        = 2;
	public static final int StrikeThrough = 4;
	public static final int Underline     = 8;

    private static final int FW_NORMAL      =  400;
    private static final int FW_BOLD        =  700;
    private static final int CLIP_DEFAULT_PRECIS = 0;
    private static final int OUT_DEFAULT_PRECIS = 0;
    private static final int DEFAULT_QUALITY = 0;
    private static final int DEFAULT_PITCH = 0;
    private static final int FF_DONTCARE = 0;
    public static final int ANSI_CHARSET = 0;

    public Paint m_paint;

    private String m_strFaceName;

    private int m_charset = ANSI_CHARSET;


    public Font(int size, int typeCode, int charset) {
        SetFont(size, typeCode, charset, null);
    }

    public Font(int size, int typeCode, int charset, String strFaceName) {
        SetFont(size, typeCode, charset, strFaceName);
    }

    /**
     * The face-name bytes are decoded with the platform default charset.
     */
    public Font(int size, int typeCode, int charset, byte[] faceName) {
        SetFont(size, typeCode, charset, new String(faceName));
    }

    /**
     * Copies the Paint, so later changes to either font's Paint do not affect the other.
     */
    public Font(Font other) {
        m_paint        = new Paint(other.m_paint);

        m_strFaceName  = other.m_strFaceName == null ? null : new String(other.m_strFaceName);
        m_charset      = other.m_charset;

    }

    private void SetFont(int size, int typeCode, int charset, String strFaceName) {
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paint.setTextSize(size);

        // the requested face name is not used; Roboto is always applied
        String faceName = "Roboto";
        // typeCode%4 keeps only the Bold and Italic bits for the typeface lookup, so 13
        // (Bold|StrikeThrough|Underline) asks for style 1.
        Typeface tf = Typefaces.get(faceName, typeCode%4);
        // Fake bold and a -0.25 skew are applied only when the returned typeface lacks that style
        // itself.
        if ((typeCode & Bold) != 0)
            if (!tf.isBold())
                m_paint.setFakeBoldText(true);

        if ((typeCode & Italic) != 0)
            if (!tf.isItalic())
                m_paint.setTextSkewX(-0.25f);

        if ((typeCode & StrikeThrough) != 0)
            m_paint.setStrikeThruText(true);

        if ((typeCode & Underline) != 0)
            m_paint.setUnderlineText(true);

        m_paint.setTypeface(tf);

        // m_strFaceName therefore always records the family that was applied.
        if (faceName == null)
            m_strFaceName = null;
        else
            m_strFaceName = new String(faceName);

        m_charset = charset;
    }

    int GetCharSet(){
        return m_charset;
    }

    int GetClipPrecision(){
        return CLIP_DEFAULT_PRECIS;
    }

    int GetEscapement(){
        return 0;
    }

    String GetFaceName() {
        return m_strFaceName;
    }

    int GetHeight(){
        return (int)m_paint.getTextSize();
    }

    /**
     * Reports 1 both for a real italic typeface and for the skew that simulates one.
     */
    int GetItalic(){
        return  m_paint == null ? 0 :
                m_paint.getTextSkewX() != 0 || m_paint.getTypeface().isItalic() ? 1 : 0;
    }

    @Override
    int GetObjectType(){
        return OBJ_FONT;
    }

    int GetOrientation(){
        return 0;
    }

    int GetOutPrecision(){
        return OUT_DEFAULT_PRECIS;
    }

    int GetPitchAndFamily(){
        return DEFAULT_PITCH | FF_DONTCARE;
    }

    int GetQuality(){
        return DEFAULT_QUALITY;
    }

    int GetStrikeOut(){
        return m_paint == null ? 0 :
               m_paint.isStrikeThruText() ? 1 : 0;

    }

    int GetUnderline(){
        return m_paint == null ? 0 :
                m_paint.isUnderlineText() ? 1 : 0;
    }

    /**
     * Returns 700 for real or fake bold and 400 otherwise.
     */
    int GetWeight(){
        return m_paint == null ? FW_NORMAL :
                m_paint.isFakeBoldText() || m_paint.getTypeface().isBold() ? FW_BOLD : FW_NORMAL;
    }

    int GetWidth(){
        return (int)m_paint.measureText("n");
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            AnView.LOG_LIFECYCLE(LOG_TAG);
        } finally {
            super.finalize();
        }
    }
}
