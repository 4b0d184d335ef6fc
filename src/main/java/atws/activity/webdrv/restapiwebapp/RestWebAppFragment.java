package atws.activity.webdrv.restapiwebapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import org.json.JSONException;

import atws.activity.webdrv.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

/**
 * A web app page whose subscription builds its address; the page loads when the view is made. The
 * page's script posts its messages to the subscription through the bridge object "AndroidApp".
 */
public abstract class RestWebAppFragment<S extends RestWebAppBase> extends WebDrivenFragment<S> {

    public abstract S newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data);

    @Override
    public S createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        Bundle arguments = getArguments();
        WebAppDataHolder data = arguments == null ? null : arguments.getParcelable("atws.activity.webapp.url.data");
        return newSubscriptionInstance(key, data);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        webView().addJavascriptInterface(new ScriptBridge(), "AndroidApp");
        getOrCreateSubscription().loadWebApp(this, null);
    }

    /**
     * While the page takes the back press, it is posted to the page.
     */
    @Override
    public boolean onBackPressed() {
        atws.activity.webdrv.BackPressMessage message = getOrCreateSubscription().getBackPressMessage();
        if (message != null) {
            sendToWebApp(message.message());
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return getOrCreateSubscription().shouldOverrideUrl(this, url);
    }

    @Override
    public void onStop() {
        super.onStop();
        S subscription = getSubscription();
        if (subscription != null) {
            subscription.onStop();
        }
    }

    /**
     * The page's script calls it on its own thread; the message goes to the subscription on the
     * main thread.
     */
    private class ScriptBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            webView().post(() -> getOrCreateSubscription().dispatchMessage(RestWebAppFragment.this, message));
        }
    }
}
