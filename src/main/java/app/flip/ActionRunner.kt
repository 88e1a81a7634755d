package app.flip

import com.v2ray.ang.ui.MainActivity

/**
 * One-shot task: kind 0 runs [MainActivity.startConnection], any other kind
 * runs [MainActivity.resetConnection].
 */
internal class ActionRunner(private val kind: Int, private val activity: MainActivity) {
    /**
     * Runs in the caller's coroutine context; no dispatcher is chosen here.
     */
    suspend fun run() { if (kind == 0) MainActivity.startConnection(activity) else MainActivity.resetConnection(activity) }
}
