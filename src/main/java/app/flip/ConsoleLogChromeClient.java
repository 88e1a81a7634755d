/*
 * Logs ERROR-level WebView console messages, by line number only, through MainActivity.log, and
 * returns true for every message to mark it handled.
 */
package app.flip;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.v2ray.ang.ui.MainActivity;

public final class ConsoleLogChromeClient extends WebChromeClient {
    public ConsoleLogChromeClient() {
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        if ((msg != null ? msg.messageLevel() : null) == ConsoleMessage.MessageLevel.ERROR) {
            MainActivity.log("ERROR", "UI script error at line " + msg.lineNumber());
        }
        return true;
    }
}
