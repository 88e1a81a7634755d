// Stand-in for the Play Billing Library's internal exception formatter; the library's public helper formats the text.
package billing;

import com.android.billingclient.api.zzcg;

public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    public static String format(Exception e) {
        return zzcg.zza(e);
    }
}
