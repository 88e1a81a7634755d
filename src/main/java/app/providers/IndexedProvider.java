/*
 * Builds values by kind. invoke picks the builder from the kind fixed at construction and returns
 * a new object on every call: a nested JSONObject translation table for kind 4 and a Kotlin Regex
 * for kind 5. The kind is checked only when invoke runs, so an unknown kind constructs without
 * error and fails on first use. The two language objects are filled by chained put calls inside
 * one try, which turns the checked JSONException into an unchecked exception.
 */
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
    /**
     * Fixed at construction; invoke handles only 4 and 5.
     */
    public final int kind;

    public IndexedProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Each call builds its result anew, so a caller that wants one shared table or pattern has
        // to keep the first result.
        switch (kind) {
            case 4:
                // The returned JSONObject is fresh, so a caller may change it without affecting
                // results of later calls.
                return translations();
            case 5:
                // Group 1 and group 2 are the parts of a VLESS user id around its missing third
                // block; MultiFunction kind 16 joins them with the block again.
                return new Regex("(vless://[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-)(-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}@)");
            // Other kinds end in an IllegalArgumentException that names the kind; nothing is
            // cached or defaulted.
            default:
                throw new IllegalArgumentException("Unknown provider kind " + kind);
        }
    }

    /**
     * {language: {English text: translated text}}. The English text is the key, so texts missing
     * here stay English (see Localizer.localize).
     */
    private static JSONObject translations() {
        // JSONObject.put is declared to throw the checked JSONException, so the whole build sits
        // in one try.
        try {
            JSONObject ru = new JSONObject()
                    .put("Server", "Сервер")
                    .put("Access data deleted", "Данные доступа удалены")
                    .put("Deletion could not be completed. Try again when the account service is reachable, or contact support.",
                            "Не удалось завершить удаление. Повторите попытку, когда сервис аккаунта будет доступен, или обратитесь в поддержку.")
                    .put("No additional ad privacy choices are required right now.",
                            "Дополнительные настройки конфиденциальности рекламы сейчас не требуются.")
                    .put("Privacy options are unavailable. Please try again.",
                            "Настройки конфиденциальности недоступны. Попробуйте ещё раз.")
                    .put("Other location", "Другое местоположение")
                    .put("VPN", "VPN")
                    .put("VPN connection", "VPN-подключение")
                    .put("This app creates a VPN connection that routes your traffic through the selected server.",
                            "Это приложение создаёт VPN-подключение, которое направляет ваш трафик через выбранный сервер.")
                    .put("Accept", "Принять")
                    .put("Cancel", "Отмена")
                    .put("Delete the access data stored for this device?",
                            "Удалить данные доступа, сохранённые на этом устройстве?")
                    .put("Delete", "Удалить")
                    .put("Local SOCKS port", "Локальный порт SOCKS")
                    .put("Delay test URL", "URL для проверки задержки")
                    .put("Connecting", "Подключение")
                    .put("Preparing your connection…", "Подготовка подключения…")
                    .put("Checking the VPN interface\u2026", "Проверка VPN-интерфейса\u2026")
                    .put("Connected", "Подключено")
                    .put("Your connection is protected.", "Ваше подключение защищено.")
                    .put("Updating servers", "Обновление серверов")
                    .put("Getting the latest servers…", "Загрузка актуальных серверов…")
                    .put("Disconnecting", "Отключение")
                    .put("Closing the secure connection…", "Закрытие защищённого подключения…")
                    .put("Disconnected", "Отключено")
                    .put("Your next connection starts here.", "Здесь начинается ваше следующее подключение.")
                    .put("Unable to stop", "Не удалось остановить")
                    .put("Try Disconnect again.", "Попробуйте отключиться ещё раз.")
                    .put("Connection failed", "Не удалось подключиться")
                    .put("Open Nimbus and try Connect again.", "Откройте Nimbus и попробуйте подключиться ещё раз.")
                    .put("Try another location or check your network.",
                            "Выберите другое местоположение или проверьте сеть.")
                    .put("Permission required", "Требуется разрешение")
                    .put("Tap Connect and allow the VPN request.", "Нажмите «Подключить» и разрешите запрос VPN.")
                    .put("Allow VPN access", "Разрешите доступ к VPN")
                    .put("Confirm the Android VPN request.", "Подтвердите запрос VPN в Android.")
                    .put("Unable to request VPN access", "Не удалось запросить доступ к VPN")
                    .put("Check Android VPN settings and try again.",
                            "Проверьте настройки VPN в Android и повторите попытку.")
                    .put("Update required", "Требуется обновление")
                    .put("Install the latest version to continue.", "Установите последнюю версию, чтобы продолжить.")
                    .put("Install the latest Nimbus VPN to continue.",
                            "Установите последнюю версию Nimbus VPN, чтобы продолжить.")
                    .put("Update Flip VPN to continue.", "Обновите Flip VPN, чтобы продолжить.")
                    .put("VPN time has ended. Activate Premium to continue.",
                            "Время VPN закончилось. Активируйте Premium, чтобы продолжить.")
                    .put("Locations imported", "Местоположения импортированы")
                    .put("Server unavailable", "Сервер недоступен")
                    .put("Refresh locations and try again.", "Обновите список местоположений и повторите попытку.")
                    .put("Connection cancelled.", "Подключение отменено.")
                    .put("Check your connection and try again.", "Проверьте соединение и повторите попытку.")
                    .put("Connection timed out. Choose another country or refresh locations.",
                            "Время ожидания подключения истекло. Выберите другую страну или обновите список местоположений.")
                    .put("Previous connection could not stop. Try Disconnect again.",
                            "Не удалось остановить предыдущее подключение. Попробуйте отключиться ещё раз.")
                    .put("No connections in this location. Try Automatic.",
                            "В этом местоположении нет подключений. Выберите «Автоматически».")
                    .put("Connection could not be verified. Please try another location.",
                            "Не удалось проверить подключение. Выберите другое местоположение.")
                    .put("Please review the privacy notice first.",
                            "Сначала ознакомьтесь с уведомлением о конфиденциальности.")
                    .put("Reward added to your VPN time", "Награда добавлена к вашему времени VPN")
                    .put("Invitation saved. Use VPN for 60 seconds to qualify.",
                            "Приглашение сохранено. Пользуйтесь VPN 60 секунд, чтобы оно засчиталось.")
                    .put("Please try again", "Попробуйте ещё раз")
                    .put("Account service unavailable", "Сервис аккаунта недоступен")
                    .put("Account service is unreachable. Connect VPN to synchronize or try a configured gateway.",
                            "Сервис аккаунта недоступен. Подключите VPN для синхронизации или попробуйте настроенный шлюз.")
                    .put("A secure HTTPS account endpoint is required.",
                            "Требуется защищённый HTTPS-адрес сервиса аккаунта.")
                    .put("Enter a code first.", "Сначала введите код.")
                    .put("Code saved for verification. Connect VPN to activate it.",
                            "Код сохранён для проверки. Подключите VPN, чтобы активировать его.")
                    .put("This code was already activated. Your account is synchronized.",
                            "Этот код уже активирован. Ваш аккаунт синхронизирован.")
                    .put("Code activated successfully. Your Premium access is updated.",
                            "Код успешно активирован. Ваш доступ Premium обновлён.")
                    .put("Network error. Please try again.", "Ошибка сети. Попробуйте ещё раз.")
                    .put("Your payment is pending in Google Play.", "Ваш платёж ожидает обработки в Google Play.")
                    .put("Google Play checkout is unavailable. Please try again.",
                            "Оплата через Google Play недоступна. Попробуйте ещё раз.")
                    .put("Purchase acknowledgement is pending. Restore again shortly.",
                            "Подтверждение покупки ещё не получено. Повторите восстановление чуть позже.")
                    .put("Purchase could not be verified. Restore again shortly.",
                            "Не удалось проверить покупку. Повторите восстановление чуть позже.");
            // The Turkish table has the same keys in the same order as the Russian one; a text
            // added to only one table has no translation in the other language.
            JSONObject tr = new JSONObject()
                    .put("Server", "Sunucu")
                    .put("Access data deleted", "Erişim verileri silindi")
                    .put("Deletion could not be completed. Try again when the account service is reachable, or contact support.",
                            "Silme işlemi tamamlanamadı. Hesap hizmetine erişilebildiğinde tekrar deneyin veya destekle iletişime geçin.")
                    .put("No additional ad privacy choices are required right now.",
                            "Şu anda ek reklam gizliliği seçimi gerekmiyor.")
                    .put("Privacy options are unavailable. Please try again.",
                            "Gizlilik seçenekleri kullanılamıyor. Lütfen tekrar deneyin.")
                    .put("Other location", "Diğer konum")
                    .put("VPN", "VPN")
                    .put("VPN connection", "VPN bağlantısı")
                    .put("This app creates a VPN connection that routes your traffic through the selected server.",
                            "Bu uygulama, trafiğinizi seçilen sunucu üzerinden yönlendiren bir VPN bağlantısı oluşturur.")
                    .put("Accept", "Kabul et")
                    .put("Cancel", "İptal")
                    .put("Delete the access data stored for this device?",
                            "Bu cihazda kayıtlı erişim verileri silinsin mi?")
                    .put("Delete", "Sil")
                    .put("Local SOCKS port", "Yerel SOCKS bağlantı noktası")
                    .put("Delay test URL", "Gecikme testi URL'si")
                    .put("Connecting", "Bağlanıyor")
                    .put("Preparing your connection…", "Bağlantınız hazırlanıyor…")
                    .put("Checking the VPN interface\u2026", "VPN arayüzü kontrol ediliyor\u2026")
                    .put("Connected", "Bağlandı")
                    .put("Your connection is protected.", "Bağlantınız korunuyor.")
                    .put("Updating servers", "Sunucular güncelleniyor")
                    .put("Getting the latest servers…", "En güncel sunucular alınıyor…")
                    .put("Disconnecting", "Bağlantı kesiliyor")
                    .put("Closing the secure connection…", "Güvenli bağlantı kapatılıyor…")
                    .put("Disconnected", "Bağlantı kesildi")
                    .put("Your next connection starts here.", "Bir sonraki bağlantınız buradan başlar.")
                    .put("Unable to stop", "Durdurulamadı")
                    .put("Try Disconnect again.", "Bağlantıyı kesmeyi tekrar deneyin.")
                    .put("Connection failed", "Bağlantı başarısız")
                    .put("Open Nimbus and try Connect again.", "Nimbus'ı açın ve tekrar bağlanmayı deneyin.")
                    .put("Try another location or check your network.",
                            "Başka bir konum deneyin veya ağınızı kontrol edin.")
                    .put("Permission required", "İzin gerekli")
                    .put("Tap Connect and allow the VPN request.", "Bağlan'a dokunun ve VPN isteğine izin verin.")
                    .put("Allow VPN access", "VPN erişimine izin verin")
                    .put("Confirm the Android VPN request.", "Android VPN isteğini onaylayın.")
                    .put("Unable to request VPN access", "VPN erişimi istenemedi")
                    .put("Check Android VPN settings and try again.",
                            "Android VPN ayarlarını kontrol edip tekrar deneyin.")
                    .put("Update required", "Güncelleme gerekli")
                    .put("Install the latest version to continue.", "Devam etmek için en son sürümü yükleyin.")
                    .put("Install the latest Nimbus VPN to continue.",
                            "Devam etmek için Nimbus VPN'in en son sürümünü yükleyin.")
                    .put("Update Flip VPN to continue.", "Devam etmek için Flip VPN'i güncelleyin.")
                    .put("VPN time has ended. Activate Premium to continue.",
                            "VPN süreniz doldu. Devam etmek için Premium'u etkinleştirin.")
                    .put("Locations imported", "Konumlar içe aktarıldı")
                    .put("Server unavailable", "Sunucu kullanılamıyor")
                    .put("Refresh locations and try again.", "Konumları yenileyip tekrar deneyin.")
                    .put("Connection cancelled.", "Bağlantı iptal edildi.")
                    .put("Check your connection and try again.", "Bağlantınızı kontrol edip tekrar deneyin.")
                    .put("Connection timed out. Choose another country or refresh locations.",
                            "Bağlantı zaman aşımına uğradı. Başka bir ülke seçin veya konumları yenileyin.")
                    .put("Previous connection could not stop. Try Disconnect again.",
                            "Önceki bağlantı durdurulamadı. Bağlantıyı kesmeyi tekrar deneyin.")
                    .put("No connections in this location. Try Automatic.",
                            "Bu konumda bağlantı yok. Otomatik seçeneğini deneyin.")
                    .put("Connection could not be verified. Please try another location.",
                            "Bağlantı doğrulanamadı. Lütfen başka bir konum deneyin.")
                    .put("Please review the privacy notice first.", "Lütfen önce gizlilik bildirimini inceleyin.")
                    .put("Reward added to your VPN time", "Ödül VPN sürenize eklendi")
                    .put("Invitation saved. Use VPN for 60 seconds to qualify.",
                            "Davet kaydedildi. Hak kazanmak için VPN'i 60 saniye kullanın.")
                    .put("Please try again", "Lütfen tekrar deneyin")
                    .put("Account service unavailable", "Hesap hizmeti kullanılamıyor")
                    .put("Account service is unreachable. Connect VPN to synchronize or try a configured gateway.",
                            "Hesap hizmetine ulaşılamıyor. Eşitlemek için VPN'e bağlanın veya yapılandırılmış bir ağ geçidini deneyin.")
                    .put("A secure HTTPS account endpoint is required.", "Güvenli bir HTTPS hesap uç noktası gerekli.")
                    .put("Enter a code first.", "Önce bir kod girin.")
                    .put("Code saved for verification. Connect VPN to activate it.",
                            "Kod doğrulama için kaydedildi. Etkinleştirmek için VPN'e bağlanın.")
                    .put("This code was already activated. Your account is synchronized.",
                            "Bu kod zaten etkinleştirilmiş. Hesabınız eşitlendi.")
                    .put("Code activated successfully. Your Premium access is updated.",
                            "Kod başarıyla etkinleştirildi. Premium erişiminiz güncellendi.")
                    .put("Network error. Please try again.", "Ağ hatası. Lütfen tekrar deneyin.")
                    .put("Your payment is pending in Google Play.", "Ödemeniz Google Play'de beklemede.")
                    .put("Google Play checkout is unavailable. Please try again.",
                            "Google Play ödeme ekranı kullanılamıyor. Lütfen tekrar deneyin.")
                    .put("Purchase acknowledgement is pending. Restore again shortly.",
                            "Satın alma onayı bekleniyor. Kısa süre sonra tekrar geri yükleyin.")
                    .put("Purchase could not be verified. Restore again shortly.",
                            "Satın alma doğrulanamadı. Kısa süre sonra tekrar geri yükleyin.");
            // The outer object maps the language codes ru and tr to their tables; any other
            // language has no entry here.
            return new JSONObject().put("ru", ru).put("tr", tr);
        } catch (JSONException e) {
            // Only a null key can make put fail, and every key above is a literal.
            throw new IllegalStateException(e);
        }
    }
}
