// Stand-in for the Google Mobile Ads SDK's AdUtil state: screen/unlock flag, main handler and Uri helper.
package app.ads.ui;

import android.net.Uri;

import java.util.HashMap;

public final class ScreenState {
    public static final MainHandler mainHandler = new MainHandler();

    // True after the user unlocked the device, false after the screen went off.
    public boolean screenOn = true;

    /** The query parameters of a Uri as a name-to-value map (the first value of each name). */
    public static Object parseUri(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
