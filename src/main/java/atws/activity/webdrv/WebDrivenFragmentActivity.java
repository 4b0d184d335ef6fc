package atws.activity.webdrv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragment;
import atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragmentContainer;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import sso.webapp.SsoWebSubscription;
import sso.webapp.WebAppLoginLogic;

/**
 * The app's own browser: it shows the login web app's page for the SSO action of its intent's web
 * app data, through the page's container, which runs the action's SSO again when the page asks
 * or after a dropped session; back goes to the page's logic.
 */
public class WebDrivenFragmentActivity extends BaseSingleFragmentActivity<WebDrivenFragmentActivity.WebAppContainer> {

    public static Intent intent(Context context, WebAppDataHolder data) {
        return new Intent(context, WebDrivenFragmentActivity.class).putExtra("atws.activity.webapp.url.data", data);
    }

    @Override
    public WebAppContainer createFragment() {
        WebAppContainer container = new WebAppContainer();
        container.setArguments(getIntent().getExtras());
        return container;
    }

    /**
     * The page, once the container shows it.
     */
    public Gen2WebViewFragment webAppFragment() {
        WebAppContainer container = fragment();
        return container == null ? null : (Gen2WebViewFragment) container.getChildFragmentManager().findFragmentByTag(container.getFragmentTag());
    }

    @Override
    public void onBackPressed() {
        Gen2WebViewFragment fragment = webAppFragment();
        WebAppLoginLogic logic = fragment == null ? null : fragment.getSubscription();
        if (logic != null) {
            logic.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the page's screen.
     */
    public void finishWebAppActivity() {
        finish();
    }

    /**
     * The container of the screen's page: the SSO of the web app data's action gives the page.
     */
    public static class WebAppContainer extends Gen2WebViewFragmentContainer<SsoWebSubscription> {
        private final int m_containerId = R.id.web_app_page_holder;

        @Override
        public SsoWebSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
            WebAppDataHolder data = requireArguments().getParcelable("atws.activity.webapp.url.data");
            return new SsoWebSubscription(data.ssoAction(), key);
        }

        /**
         * Each screen runs the SSO of its own data.
         */
        @Override
        public SsoWebSubscription locateSubscription() {
            return null;
        }

        @Override
        public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(m_containerId);
            return view;
        }

        @Override
        public String getFragmentTag() {
            return "atws.webapp.page";
        }

        @Override
        public int getFragmentContainerId() {
            return m_containerId;
        }
    }
}
