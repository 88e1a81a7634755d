// Stand-in for quickie's pinch-to-zoom listener (quickie is not served): each pinch scales the camera zoom, never
// below 1x.
package io.github.g00fy2.quickie;

import android.view.ScaleGestureDetector;

import androidx.camera.core.Camera;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final Camera camera;
    public float zoomRatio = 1f;

    public ScaleListener(Camera camera) {
        this.camera = camera;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        this.zoomRatio = Math.max(1f, this.zoomRatio * detector.getScaleFactor());
        this.camera.getCameraControl().setZoomRatio(this.zoomRatio);
        return true;
    }
}
