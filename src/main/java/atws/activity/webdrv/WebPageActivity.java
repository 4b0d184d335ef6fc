/*
 * Shows the page at the intent's address extra in the layout's web view, under the title extra,
 * both read when the screen is created.
 */
package atws.activity.webdrv;

import android.os.Bundle;
import android.webkit.WebView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

/**
 * A web app page in the app, under its title.
 */
public class WebPageActivity extends BaseActivity<BaseSubscription<?>> {
    public static final String EXTRA_URL = "atws.activity.webpage.url";
    public static final String EXTRA_TITLE = "atws.activity.title";

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // The layout must be set before the web view is looked up below, or no view would be
        // found.
        setContentView(R.layout.web_page);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE), 0);
        ((WebView) findViewById(R.id.web_page)).loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
