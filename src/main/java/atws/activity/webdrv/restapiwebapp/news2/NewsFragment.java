package atws.activity.webdrv.restapiwebapp.news2;

import app.news.webdrv.NewsWebSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

/**
 * The news web app's page, on the path of the fragment's web app data.
 */
public class NewsFragment extends BaseNewsFragment<NewsFragment.NewsSubscription> {

    @Override
    public NewsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        return new NewsSubscription(key, data);
    }

    public static class NewsSubscription extends NewsWebSubscription {
        NewsSubscription(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            super(key, data);
        }
    }
}
