/*
 * Preloads a web page in a WebView and reports a single outcome through ResultCallback: a null
 * reason on success, or a text reason on timeout or load error. startPreload arms a ten-second
 * timer; onPageFinished injects a sendToNativeApp function that passes JSON to sendJSON through
 * the page's $app object, and processMessage treats a "mounted" telemetry message as success. The
 * preloadDone flag lets the first outcome win, and each outcome path cancels the timer, so later
 * events are ignored.
 */
package app.attrs;

import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.ScriptInjector;

import java.util.Collections;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLogger;

import text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import utils.LoggerFactory;

public class PreloadWebViewClient extends WebViewClient {
    public final LoggerFactory logger = new LoggerFactory("PreloadWebViewClient.");

    public interface ResultCallback {
        void onFinished(String reason);
    }


    public final ResultCallback callback;

    /**
     * Read and written by the timer thread, the JavaScript bridge thread and WebView callbacks to
     * decide which outcome reports first.
     */
    public boolean preloadDone;
    public final Timer timer = new Timer();
    /**
     * Set by startPreload; finishPreload logs its duration from this value.
     */
    public long startTime;

    public PreloadWebViewClient(ResultCallback callback) {
        this.callback = callback;
    }

    private void injectScript( WebView view) {
        // The injected function stringifies its argument and calls $app.sendJSON, so the page must
        // expose this client under the name $app for messages to arrive.
        ScriptInjector.inject(view, Collections.singletonList("javascript:" +
                    "function sendToNativeApp(data) {" +
                    "var str = JSON.stringify(data); " +
                    "console.debug('sendToNativeApp data: '+ str); $app.sendJSON(str); }"), Optional.empty(), Optional.of(logger));
    }

    /**
     * Called on the mounted message: the preload succeeded.
     */
    public final void finishPreload() {
        logger.log("preLoadFinished duration: " + (System.currentTimeMillis() - startTime) + " ms", true);
        // A cancelled Timer cannot schedule again, so each instance supports one startPreload.
        timer.cancel();
        if (callback != null) {
            callback.onFinished(null);
        }
    }

    public void startPreload() {
        logger.log("Preload started", true);
        startTime = System.currentTimeMillis();
        // 10000 ms, so a page that neither mounts nor errors within ten seconds is reported as a
        // timeout.
        final int timeoutMillis = 10000;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timeout task skips if the preload already ended, and otherwise marks it done.
                if (preloadDone) {
                    return;
                }
                preloadDone = true;
                timer.cancel();
                if (callback != null) {
                    final String expln = " predownload finished by timeout. Timeout: " + timeoutMillis + " ms";
                    logger.err(expln);
                    callback.onFinished(expln);
                }
            }
        };
        timer.schedule(task, timeoutMillis);
    }

    public void processMessage(String rawData) {
        // Once any outcome is reported, further messages are dropped.
        if (preloadDone) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            final String action = json.optString("action");
            if (StringUtils.areEqual("web_app_telemetry", action)) {
                final JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // For example {"action":"web_app_telemetry","data":{"a":"mounted"}} ends the
                    // preload; any other value of "a" is ignored and the timer keeps running.
                    if (StringUtils.areEqual("mounted", data.optString("a"))) {
                        preloadDone = true;
                        finishPreload();
                    }
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged; the preload continues until a valid mounted message,
            // an error or the timeout.
            e.printStackTrace();
            logger.err("processMessageFromWebApp error parse to JSON rawData = " + rawData);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        logger.log("onPageFinished URL: " + BaseUIUtil.maskUrl(url), true);
        super.onPageFinished(view, url);
        // The injection is posted to the main thread because WebView methods must run there.
        BaseTwsPlatform.runOnMainThread(() -> {
            injectScript(view);
        });
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Logged even after the preload ended; this callback fires for any failing request the
        // page makes, so one failed resource ends a pending preload as a failure.
        logger.err("onReceivedError. Error occured on request URL: " + request.getUrl().toString());
        if (preloadDone) {
            return;
        }
        preloadDone = true;
        timer.cancel();
        if (callback != null) {
            callback.onFinished(" predownload failed on " + BaseUIUtil.maskUrl(request.getUrl().toString()));
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        logger.log("shouldInterceptRequest " + request.getUrl().toString());
        // Returning null lets the WebView load every request normally; this override only logs.
        return null;
    }

    /**
     * Callable from page JavaScript; the WebView calls it on a background thread, not the main
     * thread.
     */
    @JavascriptInterface
    public void sendJSON(String rawData) {
        logger.log("sendJSON rawData = " + rawData, true);
        processMessage(rawData);
    }
}
