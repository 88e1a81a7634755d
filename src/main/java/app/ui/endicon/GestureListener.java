package app.ui.endicon;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch listener of the scanner overlay (kind 1): every touch goes to the pinch detector, which zooms
 * the camera.
 */
public final class GestureListener implements View.OnTouchListener {

    public final int kind;
    public final ScaleGestureDetector detector;

    public GestureListener(int kind, ScaleGestureDetector detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A plain tap still counts as a click for accessibility.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return this.detector.onTouchEvent(event);
    }
}
