package atws.activity.webdrv.restapiwebapp.news2;

import android.app.Activity;

import activity.ActivityTracker;
import app.news.webdrv.NewsWebSubscription;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import feedback.FeedbackLauncher;

/**
 * A news web app page: its title is the page's, its feedback goes to the app's feedback.
 */
public abstract class BaseNewsFragment<S extends NewsWebSubscription> extends RestWebAppFragment<S> {

    /**
     * The screen's title is the page's.
     */
    public void updateTitle() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity && webView() != null && webView().getTitle() != null) {
            ((BaseActivity<?>) activity).setTitle(webView().getTitle(), 0);
        }
    }

    /**
     * The page is the main screen's, or its screen was opened in its place.
     */
    public boolean isNavigationRoot() {
        Activity activity = getActivity();
        return activity != null && (activity.getClass() == ActivityTracker.getActivityClasses().getRootActivityClass()
                || activity instanceof BaseSingleFragmentActivity && ((BaseSingleFragmentActivity<?>) activity).openInRoot());
    }

    /**
     * On the navigation root there is no screen to close: the page goes back to its start.
     */
    public void onFinishWebApp() {
        S subscription = getSubscription();
        if (subscription != null && webView() != null) {
            subscription.loadWebApp(this, null);
        }
    }

    public void invokeNativeFeedback() {
        Activity activity = getActivity();
        if (activity != null) {
            FeedbackLauncher.launch(activity, null);
        }
    }
}
