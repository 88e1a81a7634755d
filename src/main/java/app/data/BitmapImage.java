/*
 * Wraps an Android Bitmap as an Image: it draws the bitmap at the canvas origin, reports the
 * bitmap's size and allocation byte count, and always reports itself shareable. Equality and
 * hashing follow the wrapped bitmap only.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import coil3.util.BitmapsKt;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapImage implements Image {
    public final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap0) {
        this.bitmap = bitmap0;
    }

    @Override  // app.data.Image
    public final void draw(Canvas canvas0) {
        // Drawn unscaled with its top-left corner at (0, 0) and no Paint.
        canvas0.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        if(object0 instanceof BitmapImage && Intrinsics.areEqual(this.bitmap, ((BitmapImage)object0).bitmap)) {
            return true;
        }
        return false;
    }

    @Override  // app.data.Image
    public final int getHeight() {
        return this.bitmap.getHeight();
    }

    @Override  // app.data.Image
    public final long getMemorySize() {
        // Reports the allocation size through Coil's compat helper instead of computing it from
        // width and height.
        return BitmapsKt.getAllocationByteCountCompat(this.bitmap);
    }

    @Override  // app.data.Image
    public final int getWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the bitmap plus a constant, so it agrees with equals, which
        // also compares only the bitmap.
        return this.bitmap.hashCode() * 0x1F + 1231;
    }

    @Override  // app.data.Image
    public final boolean isShareable() {
        return true;
    }

    @Override
    public final String toString() {
        return "BitmapImage(bitmap=" + this.bitmap + ", shareable=" + this.isShareable() + ')';
    }
}
