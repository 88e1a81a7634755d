// Stand-in for androidx.camera.core.UseCase (CameraX is not served): the common base of the use cases the QR scanner
// binds. There is no camera behind it; a use case only records whether it is active.
package androidx.camera.core;

public abstract class UseCase {
    public boolean active;
}
