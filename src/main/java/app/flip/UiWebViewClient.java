package app.flip;

import android.net.Uri;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.v2ray.ang.ui.MainActivity;

import org.json.JSONObject;

public final class UiWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public final boolean recovering;

    public UiWebViewClient(MainActivity activity, boolean recovering) {
        super();
        this.activity = activity;
        this.recovering = recovering;
    }

    // Turns flipcmd://command?type=...&value=...&id=... links into JSON commands
    public final void handleFlipCommand(String url) {
        try {
            Uri parsed = Uri.parse(url);
            if (kotlin.jvm.internal.Intrinsics.areEqual(parsed.getScheme(), "flipcmd") && kotlin.jvm.internal.Intrinsics.areEqual(parsed.getHost(), "command")) {
                JSONObject command = new JSONObject();
                String text = parsed.getQueryParameter("type");
                command.put("type", text == null ? "" : text);
                text = parsed.getQueryParameter("value");
                command.put("value", text == null ? "" : text);
                text = parsed.getQueryParameter("id");
                String commandJson = command.put("id", text != null ? text : "").toString();
                this.activity.handleCommand(commandJson);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MainActivity mainActivity = this.activity;
        // pageLoaded is set before the state request so ActivityTask's guard lets the push
        // through.
        mainActivity.pageLoaded = true;
        mainActivity.onInterfaceReady();
        MainActivity.log("INFO", this.recovering ? "Interface recovered" : "Interface ready");
        mainActivity.requestStateUpdate();
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        MainActivity.log("WARN", "UI renderer stopped; rebuilding interface");
        MainActivity mainActivity = this.activity;
        // Clearing pageLoaded stops state pushes to the dead page; returning true reports the loss
        // as handled so the app process is not killed, and the rebuild is posted to run after this
        // callback.
        mainActivity.pageLoaded = false;
        View container = mainActivity.container;
        container.post(new ActivityTask(mainActivity, 5));
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url;
        // A null request or URL becomes the text null, which fails the flipcmd check and is
        // ignored.
        if (request == null || (url = request.getUrl()) == null) {
            url = null;
        }
        handleFlipCommand(String.valueOf(url));
        // Returning true keeps the WebView from loading any link itself.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            url = "";
        }
        handleFlipCommand(url);
        return true;
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
