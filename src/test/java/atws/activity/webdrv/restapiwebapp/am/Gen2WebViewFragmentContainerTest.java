package atws.activity.webdrv.restapiwebapp.am;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;
import sso.webapp.SsoWebSubscription;
import ssoserver.SsoAction;

public class Gen2WebViewFragmentContainerTest extends SessionTestBase {
    private static final int CONTAINER_ID = View.generateViewId();
    private ActivityController<RootContainerActivity> m_screen;

    /**
     * A page of the main screen that shows an SSO web page in the container.
     */
    public static class SsoPage extends Gen2WebViewFragmentContainer<SsoWebSubscription> implements RootContainerActivity.RootFragment {
        @Override
        public SsoWebSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
            return new SsoWebSubscription(SsoAction.ACCOUNT_SETTINGS, key);
        }

        @Override
        public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(CONTAINER_ID);
            return view;
        }

        @Override
        public String getFragmentTag() {
            return "sso_page";
        }

        @Override
        public int getFragmentContainerId() {
            return CONTAINER_ID;
        }

        @Override
        public String getTitle() {
            return "Settings";
        }

        Gen2WebViewFragment page() {
            return (Gen2WebViewFragment) getChildFragmentManager().findFragmentByTag("sso_page");
        }
    }

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private SsoPage open() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent().putExtra("atws.root.fragment", SsoPage.class)).setup();
        SsoPage container = (SsoPage) m_screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SsoPage).findFirst().get();
        await(() -> container.page() != null && container.page().webView() != null);
        return container;
    }

    @Test
    public void theSsoAnswerShowsItsPageAndANewDataHolderSwapsInAFreshPage() throws Exception {
        SsoPage container = open();
        Gen2WebViewFragment first = container.page();
        assertEquals("ACCOUNT_SETTINGS", Uri.parse(loadedUrl(first)).getQueryParameter("action"));

        container.updateDataHolder(new WebAppDataHolder().setSsoAction(SsoAction.EMAIL_VERIFICATION.copy()));
        await(() -> container.page() != first && container.page().webView() != null);
        assertEquals(1, container.getChildFragmentManager().getFragments().size());
        assertEquals("EMAIL_VERIFICATION", Uri.parse(loadedUrl(container.page())).getQueryParameter("action"));
    }

    @Test
    public void afterTheSessionDropsTheNextResumeRestartsSso() throws Exception {
        SsoPage container = open();
        Gen2WebViewFragment first = container.page();

        m_screen.pause();
        m_screen.resume();
        await(() -> true);
        assertSame("a resume alone keeps the page", first, container.page());

        Gen2WebViewFragmentContainer.SessionStatus.markSessionDropped();
        m_screen.pause();
        m_screen.resume();
        await(() -> container.page() != first && container.page().webView() != null);
        assertNotSame(first, container.page());
        assertEquals("ACCOUNT_SETTINGS", Uri.parse(loadedUrl(container.page())).getQueryParameter("action"));
    }
}
