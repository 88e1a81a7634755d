/*
 * Translates UI strings into the user's chosen language. currentLanguage reads a saved choice and
 * falls back to the system locale. localize looks the text up in a lazily loaded JSON object keyed
 * first by language code and then by the English text. Text with no translation comes back
 * unchanged.
 */
package app.subscription;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import app.providers.IndexedProvider;

import com.v2ray.ang.AngApplication;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public abstract class Localizer {
    /**
     * Built once on first access by IndexedProvider(4). Kotlin's default lazy synchronizes that
     * first build.
     */
    public static final Lazy strings = LazyKt.lazy(new IndexedProvider(4));

    public static String currentLanguage() {
        String string = "system";
        // Any failure while reading the preference leaves "system" in place.
        try {
            AngApplication angApplication = AngApplication.application;
            SharedPreferences sharedPreferences = angApplication.getSharedPreferences("keyguard", 0);
            String saved = sharedPreferences.getString("flipLanguage", string);
            if (saved == null) {
                saved = string;
            }
            string = saved;
        } catch (Exception ignored) {
        }
        // A string switch that accepts only saved values equal to "en", "ru" or "tr". Anything
        // else, including "system", falls through to the device locale.
        int hashCode = string.hashCode();
        if (hashCode != 3241) {
            if (hashCode != 3651 ? hashCode == 3710 && string.equals("tr") : string.equals("ru")) {
                return string;
            }
        } else if (string.equals("en")) {
            return string;
        }
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Any device language other than tr or ru becomes en; for example, "de" gives "en".
        String language = (Build.VERSION.SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale).getLanguage();
        if (!CollectionsKt.listOf(new String[]{"tr", "ru"}).contains(language)) {
            language = "en";
        }
        return language;
    }

    public static String localize(String text) {
        JSONObject translations = ((JSONObject) strings.getValue()).optJSONObject(currentLanguage());
        if (translations == null) {
            return text;
        }
        // A missing key returns the input unchanged.
        String localized = translations.optString(text, text);
        return localized == null ? text : localized;
    }
}
