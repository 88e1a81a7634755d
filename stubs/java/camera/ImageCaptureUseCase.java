// Stand-in for androidx.camera.core.ImageCapture (CameraX is not served); no camera, so it never captures.
package camera;

import androidx.camera.core.UseCase;

public final class ImageCaptureUseCase extends UseCase {
}
