/*
 * Wraps a Drawable as an Image: it draws the drawable with its own bounds, reads its size through
 * Coil helpers, estimates memory at four bytes per pixel and reports itself not shareable.
 * Equality and hashing follow the wrapped drawable only.
 */
package app.data;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import coil3.util.Utils_androidKt;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableImage implements Image {
    public final Drawable drawable;

    public DrawableImage(Drawable drawable0) {
        this.drawable = drawable0;
    }

    @Override  // app.data.Image
    public final void draw(Canvas canvas0) {
        // Draws within whatever bounds the drawable already has; nothing here sets them.
        this.drawable.draw(canvas0);
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        if(object0 instanceof DrawableImage && Intrinsics.areEqual(this.drawable, ((DrawableImage)object0).drawable)) {
            return true;
        }
        return false;
    }

    @Override  // app.data.Image
    public final int getHeight() {
        return Utils_androidKt.getHeight(this.drawable);
    }

    @Override  // app.data.Image
    public final long getMemorySize() {
        // The long multiplier keeps the product from overflowing int: a 100 by 50 drawable gives
        // 100 * 4 * 50 = 20000 bytes.
        long v = Utils_androidKt.getWidth(this.drawable) * 4L * ((long)Utils_androidKt.getHeight(this.drawable));
        // A negative product, such as width -1 with height 50 giving -200, is reported as 0.
        return v < 0L ? 0L : v;
    }

    @Override  // app.data.Image
    public final int getWidth() {
        return Utils_androidKt.getWidth(this.drawable);
    }

    @Override
    public final int hashCode() {
        return this.drawable.hashCode() * 0x1F + 1237;
    }

    @Override  // app.data.Image
    public final boolean isShareable() {
        return false;
    }

    @Override
    public final String toString() {
        return "DrawableImage(drawable=" + this.drawable + ", shareable=" + this.isShareable() + ')';
    }
}
