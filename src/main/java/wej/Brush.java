/*
 * Solid-colour brush as a GdiObject: it stores one colour value, reports itself as OBJ_BRUSH with
 * style BS_SOLID and hatch 0, and logs its own finalization.
 */
package wej;

import com.quasafen.view.AnView;

public class Brush extends GdiObject {
    /**
     * Brush style codes; BS_NULL and BS_HOLLOW share the value 1.
     */
    private static final int BS_DIBPATTERN = 5;
    private static final int BS_DIBPATTERN8X8 = 8;
    private static final int BS_DIBPATTERNPT = 6;
    private static final int BS_HATCHED = 2;
    private static final int BS_HOLLOW = 1;
    private static final int BS_INDEXED = 4;
    private static final int BS_MONOPATTERN = 9;
    private static final int BS_NULL = 1;
    private static final int BS_PATTERN = 3;
    private static final int BS_PATTERN8X8 = 7;
    private static final int BS_SOLID = 0;

    /**
     * Hatch style codes, from 0 to 5.
     */
    private static final int HS_BDIAGONAL = 3;
    private static final int HS_CROSS = 4;
    private static final int HS_DIAGCROSS = 5;
    private static final int HS_FDIAGONAL = 2;
    private static final int HS_HORIZONTAL = 0;
    private static final int HS_VERTICAL = 1;

    private static final String LOG_TAG = "Brush";

    /**
     * The field is public and mutable, so GetColor returns whatever was last assigned.
     */
    public int color = 0;

    /**
     * Copies only the colour, which is the brush's sole state.
     */
    public Brush(Brush src) {
        color = src.color;
    }

    public Brush(int clr) {
        color = clr;
    }

    int GetObjectType() {
        return OBJ_BRUSH;
    }

    int GetColor() {
        return color;
    }

    int GetHatch() {
        return 0;
    }

    int GetStyle() {
        return BS_SOLID;
    }

    /**
     * Logs collection, then runs super.finalize in the finally block.
     */
    protected void finalize() throws Throwable {
        try {
            AnView.LOG_LIFECYCLE(LOG_TAG);
        } finally {
            super.finalize();
        }
    }
}
