// Stand-in for androidx.camera.lifecycle.LifecycleCameraRepository (CameraX is not served): the use cases bound to
// each lifecycle owner.
package androidx.camera.lifecycle;

import androidx.camera.core.UseCase;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LifecycleCameraRepository {
    public final Map<LifecycleOwner, List<UseCase>> bound = new LinkedHashMap<>();

    /**
     * Repeats are appended with no check, unlike CameraX, which throws when a use case is already
     * bound to another owner.
     */
    public synchronized void bind(LifecycleOwner owner, UseCase... useCases) {
        List<UseCase> list = this.bound.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            this.bound.put(owner, list);
        }
        for (UseCase useCase : useCases) {
            list.add(useCase);
            useCase.active = true;
        }
    }

    public synchronized void clearAll() {
        for (List<UseCase> list : this.bound.values()) {
            for (UseCase useCase : list) {
                useCase.active = false;
            }
        }
        this.bound.clear();
    }
}
