/*
 * GdiObject subclass for bitmaps, plus static helpers that wrap Android bitmap creation. One
 * decodes a drawable resource through BitmapFactory, and the other allocates a mutable bitmap in
 * ARGB_8888, four bytes per pixel.
 */
package wej;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quasafen.view.AnView;

public class AnBitmap extends GdiObject {
    private static final String LOG_TAG = "AnBitmap";

    public AnBitmap(final AnBitmap bitmap) {
    }

    public static android.graphics.Bitmap DecodeBitmapResource(
            final Resources res,
            final int resId)
    {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static android.graphics.Bitmap createBitmapARGB8888(
            final int width,
            final int height)
    {
        return android.graphics.Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
    }

    @Override
    int GetObjectType() {
        // Type code that separates bitmaps from other GdiObject subclasses.
        return OBJ_BITMAP;
    }

    /**
     * Logs collection under LOG_TAG; the finally block makes sure super.finalize runs even if
     * logging throws.
     */
    protected void finalize() throws Throwable {
        try {
            AnView.LOG_LIFECYCLE(LOG_TAG);
        } finally {
            super.finalize();
        }
    }
}
