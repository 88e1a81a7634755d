// Stand-in for androidx.camera.camera2.internal.Camera2CameraControlImpl (CameraX is not served). No camera session
// exists; each session config update gets the next id and counts as applied at once.
package session;

import viewimpl.ResourceHolder;

public final class ExecutorHost {
    public final ResourceHolder resources = new ResourceHolder();
    private long sessionUpdateId;
    private long appliedSessionUpdateId;

    // Starts a session config update and returns its id.
    public synchronized long currentId() {
        this.sessionUpdateId++;
        this.appliedSessionUpdateId = this.sessionUpdateId;
        return this.sessionUpdateId;
    }

    public synchronized boolean isApplied(long sessionUpdateId) {
        return this.appliedSessionUpdateId >= sessionUpdateId;
    }
}
