// Stand-in for the CameraX preview use case as the camera thread hands it on (CameraX is not served).
package camera;

import androidx.camera.core.UseCase;

public abstract class PreviewUseCase extends UseCase {
}
