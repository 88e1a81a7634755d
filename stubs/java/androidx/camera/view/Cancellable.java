// Stand-in for the camera-view listener told when a preview surface is no longer in use (CameraX is not served).
package androidx.camera.view;

public interface Cancellable {
    void cancel();
}
