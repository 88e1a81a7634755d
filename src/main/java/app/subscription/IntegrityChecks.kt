package app.subscription

import android.content.Context
import android.os.Debug
import java.io.File

/**
 * Decides whether the vault keys are locked on this device: a debugger or tracer attached to the
 * process, or a hooking framework loaded into it, locks them. There is no override.
 */
object IntegrityChecks {
    // Result of the last completed check; decrypt reuses it when a fresh check cannot run.
    @Volatile
    var cachedLocked: Boolean? = null

    private val hookClasses = listOf(
        "de.robv.android.xposed.XposedBridge",
        "de.robv.android.xposed.XposedHelpers",
        "com.saurik.substrate.MS",
    )

    private val hookLibraries = listOf("frida", "gadget", "xposed", "substrate", "lsposed", "riru", "zygisk")

    fun isLocked(context: Context): Boolean {
        // The context must belong to an installed app; a missing application info fails the check.
        context.applicationInfo ?: throw IllegalStateException("No application info")
        val locked = Debug.isDebuggerConnected() || isLockedFallback()
        cachedLocked = locked
        return locked
    }

    /** The checks that need no context: a tracer on the process and hooking code in it. */
    fun isLockedFallback(): Boolean {
        val status = File("/proc/self/status")
        if (status.exists()) {
            val tracer = status.readLines().firstOrNull { it.startsWith("TracerPid:") }
                ?.substringAfter(':')?.trim()?.toIntOrNull() ?: 0
            if (tracer != 0) return true
        }
        for (name in hookClasses) {
            val present = try {
                Class.forName(name, false, IntegrityChecks::class.java.classLoader)
                true
            } catch (_: ClassNotFoundException) {
                false
            }
            if (present) return true
        }
        val maps = File("/proc/self/maps")
        if (maps.exists()) {
            val hooked = maps.useLines { lines ->
                lines.any { line ->
                    val path = line.substringAfterLast(' ').substringAfterLast('/').lowercase()
                    hookLibraries.any { path.contains(it) }
                }
            }
            if (hooked) return true
        }
        return false
    }
}
