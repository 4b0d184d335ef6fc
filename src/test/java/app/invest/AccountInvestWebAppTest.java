package app.invest;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.impact.explore.iainvest.IAInvestActivity;
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class AccountInvestWebAppTest extends SessionTestBase {
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    /**
     * A page of the invest web app on the main screen.
     */
    public static class InvestPage extends RestWebAppFragment<AccountInvestWebApp> implements RootContainerActivity.RootFragment {
        @Override
        public AccountInvestWebApp newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            return new AccountInvestWebApp(key, data);
        }

        @Override
        public String getTitle() {
            return "Invest";
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            screen.pause().stop().destroy();
        }
    }

    private InvestPage openInvest() throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.root.fragment", InvestPage.class)
                .putExtra("atws.activity.webapp.url.data", new WebAppDataHolder().setPath("invest"));
        ActivityController<RootContainerActivity> screen = Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
        m_screens.add(screen);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen starts
        }
        return (InvestPage) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InvestPage).findFirst().get();
    }

    private static Oe2AccountBottomSheetDialogFragment accountSheet(InvestPage page) {
        shadowOf(Looper.getMainLooper()).idle();
        return (Oe2AccountBottomSheetDialogFragment) page.requireActivity().getSupportFragmentManager().findFragmentByTag(Oe2AccountBottomSheetDialogFragment.TAG);
    }

    @Test
    public void investPicksTheAccountThenOpensTheInvestPageWithModelAccountAndTheme() throws Exception {
        InvestPage page = openInvest();
        assertTrue(loadedUrl(page), loadedUrl(page).endsWith("/webapps/invest"));
        post(page, "{\"command\":\"action\",\"action\":\"invest\",\"data\":{\"model\":\"growth\"}}");

        Oe2AccountBottomSheetDialogFragment sheet = accountSheet(page);
        ViewGroup accounts = sheet.requireView().findViewById(R.id.actions_list);
        TextView alice = (TextView) accounts.getChildAt(0);
        assertEquals("U1234567 ✓", alice.getText().toString());
        alice.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent invest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IAInvestActivity.class.getName(), invest.getComponent().getClassName());
        ActivityController<IAInvestActivity> screen = Robolectric.buildActivity(IAInvestActivity.class, invest).setup();
        m_screens.add(screen);
        Uri url = Uri.parse(loadedUrl(screen.get().webAppFragment()));
        assertEquals("IMPACT_INVEST", url.getQueryParameter("action"));
        assertEquals("growth", url.getQueryParameter("model"));
        assertEquals("U1234567", url.getQueryParameter("accountId"));
        assertEquals("light", url.getQueryParameter("theme"));
    }

    @Test
    public void aCancelledChooserOpensNothingAndAnAccountChangeOpensThePage() throws Exception {
        InvestPage page = openInvest();
        post(page, "{\"command\":\"action\",\"action\":\"invest\",\"data\":{\"model\":\"income\"}}");
        Oe2AccountBottomSheetDialogFragment sheet = accountSheet(page);
        assertNotNull(sheet);
        sheet.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the account chosen elsewhere (the account drawer) while the page is shown
        AppContext.instance().setAccount(AppContext.instance().currentAccount(), true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent invest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IAInvestActivity.class.getName(), invest.getComponent().getClassName());
        WebAppDataHolder data = invest.getParcelableExtra("atws.activity.webapp.url.data");
        assertEquals("income", data.ssoAction().getParams().get("model"));
    }
}
