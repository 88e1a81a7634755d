// Stand-in for androidx.camera.core.Preview.SurfaceProvider (CameraX is not served): receives the surface requests of a preview.
package camera;

public interface ClosableUseCase {
    void handleSurfaceRequest(RequestResult request);
}
