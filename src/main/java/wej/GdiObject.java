/*
 * Base type for drawing objects, defining the type codes and no-op defaults that subclasses such
 * as Context and Font override.
 */
package wej;

import com.quasafen.view.AnView;

public class GdiObject {

    private static final String LOG_TAG = "GdiObject";

    /**
     * Context.GetCurrentObject maps these codes to selected objects; this base GetObjectType
     * returns 0, which matches none of them.
     */
    protected static final int OBJ_PEN = 1;
    protected static final int OBJ_BRUSH = 2;
    protected static final int OBJ_DC = 3;
    protected static final int OBJ_METADC = 4;
    protected static final int OBJ_PAL = 5;
    protected static final int OBJ_FONT = 6;
    protected static final int OBJ_BITMAP = 7;
    protected static final int OBJ_REGION = 8;
    protected static final int OBJ_METAFILE = 9;
    protected static final int OBJ_MEMDC = 10;
    protected static final int OBJ_EXTPEN = 11;
    protected static final int OBJ_ENHMETADC = 12;
    protected static final int OBJ_ENHMETAFILE = 13;

    void DeleteObject() {
    }

    int GetObject(byte[] lpvObject) {
        return 0;
    }

    int GetObjectType() {
        return 0;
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
