package atws.activity.webdrv.restapiwebapp.news2;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseSingleFragmentActivity;

/**
 * The news web app's screen, opened by the news tools, under the toolbar that shows the page's
 * header; back, and the toolbar's back or close button, go to the page first.
 */
public class NewsActivity extends BaseSingleFragmentActivity<NewsFragment> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public NewsFragment createFragment() {
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onBackPressed() {
        NewsFragment fragment = fragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }
}
