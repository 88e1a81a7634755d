// Stand-in for quickie's generated view binding of the scanner screen (quickie is not served): the camera preview
// with the overlay drawn over it.
package io.github.g00fy2.quickie.databinding;

import androidx.camera.view.PreviewView;
import io.github.g00fy2.quickie.QROverlayView;



public final class QuickieScannerActivityBinding {
    public final PreviewView previewView;
    public final QROverlayView overlayView;

    public QuickieScannerActivityBinding(PreviewView previewView, QROverlayView overlayView) {
        this.previewView = previewView;
        this.overlayView = overlayView;
    }
}
