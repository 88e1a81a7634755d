// Stand-in for the camera-view listener told when a preview surface is no longer in use (CameraX is not served).
package cameraimpl;

public interface Cancellable {
    void cancel();
}
