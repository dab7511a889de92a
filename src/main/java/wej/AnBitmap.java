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
        // Returns null when the resource cannot be decoded.
        final android.graphics.Bitmap bitmap =
            BitmapFactory.decodeResource(res, resId);

        return bitmap;
    }

    public static android.graphics.Bitmap createBitmapARGB8888(
            final int width,
            final int height)
    {
        // ARGB_8888 stores 4 bytes per pixel, so 100x50 takes 20000 bytes. A width or height of
        // zero or less throws IllegalArgumentException.
        final android.graphics.Bitmap bitmap =
            android.graphics.Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);

        return bitmap;
    }

    @Override
    int GetObjectType() {
        // Type code that separates bitmaps from other GdiObject subclasses. Brush returns 2.
        return 7;
    }

    protected void finalize() throws Throwable {
        try {
            // super.finalize() runs even if logging throws.
            AnView.LOG_LIFECYCLE(LOG_TAG);
        } finally {
            super.finalize();
        }
    }
}
