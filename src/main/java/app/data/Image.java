/*
 * Drawing, size, memory-footprint and shareability contract implemented by the bitmap and drawable
 * wrappers.
 */
package app.data;

import android.graphics.Canvas;

public interface Image {
    void draw(Canvas canvas);

    int getHeight();

    long getMemorySize();

    int getWidth();

    boolean isShareable();
}
