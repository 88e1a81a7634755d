package app.providers;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy initializers grouped by kind. Kind 4 gives the UI translation table, kind 5 the pattern
 * that repairs subscription entries.
 */
public final class IndexedProvider implements Function0 {
    public final int kind;

    public IndexedProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 4:
                return translations();
            case 5:
                // Group 1 and group 2 are the parts of a VLESS user id around its missing third
                // block; MultiFunction kind 16 joins them with the block again.
                return new Regex("(vless://[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-)(-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}@)");
            default:
                throw new IllegalArgumentException("Unknown provider kind " + kind);
        }
    }

    /**
     * {language: {English text: translated text}}. The English text is the key, so texts missing
     * here stay English (see Localizer.localize).
     */
    private static JSONObject translations() {
        try {
            JSONObject ru = new JSONObject()
                    .put("Server", "Сервер")
                    .put("Access data deleted", "Данные доступа удалены")
                    .put("Deletion could not be completed. Try again when the account service is reachable, or contact support.",
                            "Не удалось завершить удаление. Повторите попытку, когда сервис аккаунта будет доступен, или обратитесь в поддержку.")
                    .put("No additional ad privacy choices are required right now.",
                            "Дополнительные настройки конфиденциальности рекламы сейчас не требуются.")
                    .put("Privacy options are unavailable. Please try again.",
                            "Настройки конфиденциальности недоступны. Попробуйте ещё раз.");
            JSONObject tr = new JSONObject()
                    .put("Server", "Sunucu")
                    .put("Access data deleted", "Erişim verileri silindi")
                    .put("Deletion could not be completed. Try again when the account service is reachable, or contact support.",
                            "Silme işlemi tamamlanamadı. Hesap hizmetine erişilebildiğinde tekrar deneyin veya destekle iletişime geçin.")
                    .put("No additional ad privacy choices are required right now.",
                            "Şu anda ek reklam gizliliği seçimi gerekmiyor.")
                    .put("Privacy options are unavailable. Please try again.",
                            "Gizlilik seçenekleri kullanılamıyor. Lütfen tekrar deneyin.");
            return new JSONObject().put("ru", ru).put("tr", tr);
        } catch (JSONException e) {
            // Only a null key can make put fail, and every key above is a literal.
            throw new IllegalStateException(e);
        }
    }
}
