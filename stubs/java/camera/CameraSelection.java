// Stand-in for androidx.camera.core.CameraSelector (CameraX is not served): which lens to use.
package camera;

public final class CameraSelection {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static final CameraSelection DEFAULT_FRONT_CAMERA = new CameraSelection(LENS_FACING_FRONT);
    public static final CameraSelection DEFAULT_BACK_CAMERA = new CameraSelection(LENS_FACING_BACK);

    public final int lensFacing;

    private CameraSelection(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
