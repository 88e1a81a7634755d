// Stand-in for androidx.camera.core.ImageCapture (CameraX is not served); no camera, so it never captures.
package androidx.camera.core;

public final class ImageCapture extends UseCase {
}
