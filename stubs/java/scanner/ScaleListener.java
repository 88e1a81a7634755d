// Stand-in for quickie's pinch-to-zoom listener (quickie is not served): each pinch scales the camera zoom, never
// below 1x.
package scanner;

import provider.CameraBinding;

import android.view.ScaleGestureDetector;


public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraBinding camera;
    public float zoomRatio = 1f;

    public ScaleListener(CameraBinding camera) {
        this.camera = camera;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        this.zoomRatio = Math.max(1f, this.zoomRatio * detector.getScaleFactor());
        this.camera.getCameraControl().setZoomRatio(this.zoomRatio);
        return true;
    }
}
