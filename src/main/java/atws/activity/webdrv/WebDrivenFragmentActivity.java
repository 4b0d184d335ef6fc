package atws.activity.webdrv;

import android.content.Context;
import android.content.Intent;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragment;
import atws.shared.web.WebAppDataHolder;
import sso.webapp.WebAppLoginLogic;

/**
 * The app's own browser: it shows the login web app's page for the web app data of its intent;
 * back goes to the page's logic.
 */
public class WebDrivenFragmentActivity extends BaseSingleFragmentActivity<Gen2WebViewFragment> {

    public static Intent intent(Context context, WebAppDataHolder data) {
        return new Intent(context, WebDrivenFragmentActivity.class).putExtra("atws.activity.webapp.url.data", data);
    }

    @Override
    public Gen2WebViewFragment createFragment() {
        Gen2WebViewFragment fragment = new Gen2WebViewFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onBackPressed() {
        Gen2WebViewFragment fragment = fragment();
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
}
