// Stand-in for the CameraX option keys of image analysis (CameraX is not served).
package cameraimpl;

public final class AnalysisKeys {
    public static final String RESOLUTION_OPTION = UseCaseBinder.RESOLUTION_OPTION;

    private AnalysisKeys() {
    }
}
