package atws.activity.webdrv.restapiwebapp;

import android.os.Bundle;
import android.view.View;

import org.json.JSONException;

import atws.activity.webdrv.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

/**
 * A web app page whose subscription builds its address; the page loads when the view is made.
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
        loadUrl(getOrCreateSubscription().urlLogic().url());
    }
}
