// Stand-in for the CameraX executor a surface processor runs its GL work on (CameraX is not served).
package helpers;

import java.util.concurrent.Executor;

public interface CameraExecutor extends Executor {
}
