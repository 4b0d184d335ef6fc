package atws.activity.webdrv.restapiwebapp.news2;

import atws.activity.base.BaseSingleFragmentActivity;

/**
 * The news web app's screen, opened by the news tools; back goes to the page first.
 */
public class NewsActivity extends BaseSingleFragmentActivity<NewsFragment> {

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
}
