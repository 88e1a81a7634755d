/*
 * Sets up the app on start: publishes the instance in application, attaches CoreManager, loads the
 * saved diagnostics log into LogStore, then installs a crash handler that is handed the previous
 * default handler.
 */
package com.v2ray.ang

import android.app.Application
import app.flip.CrashLogHandler
import app.flip.LogStore
import app.subscription.CoreManager
import org.json.JSONArray

class AngApplication : Application() {
    companion object {
        @JvmStatic
        lateinit var application: AngApplication
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        CoreManager.attach(this)
        // The diagnostics log survives restarts: it is read back here and flushed by LogStore.
        val logPrefs = getSharedPreferences("flip_logs", MODE_PRIVATE)
        LogStore.prefs = logPrefs
        synchronized(LogStore.instance) {
            // A missing or malformed saved array restores nothing instead of failing startup.
            val saved = runCatching { JSONArray(logPrefs.getString("entries", "[]")) }.getOrDefault(JSONArray())
            for (i in 0 until saved.length()) LogStore.entries.add(saved.optString(i))
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler(Thread.getDefaultUncaughtExceptionHandler()))
    }
}
