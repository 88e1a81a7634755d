// Stand-in for the CameraX-internal object that is handed use cases on the camera thread (not identified in the
// shrunk code; CameraX is not served). It keeps the use cases it was handed, in order.
package cameraimpl;

import androidx.camera.core.UseCase;

import java.util.ArrayList;
import java.util.List;

public final class ObserverDispatcher {
    public final List<UseCase> handled = new ArrayList<>();

    public void handleUseCase(UseCase useCase) {
        this.handled.add(useCase);
    }
}
