package app.subscription

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.v2ray.ang.dto.ProfileItem

/**
 * The app's key-value settings. It shares the default preferences file with the settings screen,
 * so values written there (pref_socks_port, pref_delay_test_url, ...) are read here.
 */
object AppPreferences {
    // Java callers read AppPreferences.instance.
    @JvmField
    val instance: AppPreferences = this

    // Looked up on each use (the framework caches the file), so it always belongs to the running application.
    private val prefs: SharedPreferences
        get() {
            val context = CoreManager.getAppContext() ?: throw IllegalStateException("No application context yet")
            return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    @JvmStatic
    fun get(key: String): String? = prefs.getString(key, null)

    @JvmStatic
    fun getString(key: String): String? = get(key)

    // Written at once, because callers release their file locks right after a put.
    @JvmStatic
    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    // Profiles are stored sealed by the vault, one entry per guid.
    @JvmStatic
    fun getProfile(guid: String): ProfileItem? {
        val sealed = get("profile:$guid")?.takeIf { it.isNotBlank() } ?: return null
        val json = DelayCalculator.defaultInstance.decrypt(sealed, "mmkv:PROFILE_FULL_CONFIG:$guid")
        return Gson().fromJson(json, ProfileItem::class.java)
    }

    @JvmStatic
    fun saveProfile(guid: String, profile: ProfileItem) {
        put("profile:$guid", DelayCalculator.defaultInstance.encrypt(Gson().toJson(profile), "mmkv:PROFILE_FULL_CONFIG:$guid"))
    }
}
