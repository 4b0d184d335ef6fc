package atws.activity.image;

import android.app.Dialog;
import android.os.Bundle;

import com.connection.connect.ConnectionType;

import app.attrs.AppClient;
import atws.app.R;
import atws.shared.activity.base.ContactUsTask;
import atws.shared.activity.base.TaskHost;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.util.LinksUtils;
import browser.BrowserLauncher;
import login.Credentials;
import login.UserCredentialsForDemoEmail;
import resources.StringResources;
import ssoserver.SsoAction;
import ssoserver.SsoActionBrowserType;
import text.StringUtils;
import utils.AppLogger;
import welcome.WelcomeListener;

/**
 * The startup screen: once the platform is ready it shows the welcome page, whose buttons lead to
 * the login, the demo, the sign-up or the broker; in the e-mail verification mode the login web app
 * opens over it.
 */
public class StartupActivity extends BaseStartupActivity implements WelcomeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);
    }

    @Override
    protected void onPlatformReady() {
        if (getSupportFragmentManager().findFragmentById(R.id.startup_container) == null) {
            WelcomeFragment welcome = new WelcomeFragment();
            welcome.setArguments(WelcomeFragment.createBundle(welcomeButtons()));
            welcome.setOnWelcomeFragmentListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.startup_container, welcome).commitNow();
            // Started to verify the e-mail, the app shows the login web app's verification page over
            // the welcome.
            if (AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
                BrowserLauncher.openSso(SsoAction.EMAIL_VERIFICATION, SsoActionBrowserType.INTERNAL);
            }
        }
    }

    /**
     * The welcome page's buttons, as WelcomeFragment's flags.
     */
    protected int welcomeButtons() {
        return WelcomeFragment.SIGN_UP | WelcomeFragment.CONTACT_US | WelcomeFragment.TRY_DEMO | WelcomeFragment.WHY_IB;
    }

    @Override
    public void onTrade() {
        AppClient.getInstance().getSessionHandler().showLogin(false, null);
        finish();
    }

    /**
     * Logs in to the demo with the demo user kept, else shows the login.
     */
    @Override
    public void onTryDemo() {
        UserCredentialsForDemoEmail demo = SharedPersistentStorage.getInstance().getFirstDemoUser();
        AppSettings.instance.setLastLoginIsDemo(true);
        if (demo != null && StringUtils.isNotEmpty(demo.getPassword())) {
            AppClient.getInstance().beginLogin(new Credentials(demo.getUsername(), demo.getPassword(), null, true), ConnectionType.PAPER);
        }
        onTrade();
    }

    /**
     * Opens the contact-us page of the web apps.
     */
    @Override
    public void onContactUs() {
        ContactUsTask.showContactUs(new TaskHost(this));
    }

    /**
     * Dialog 135 tells why the contact-us page did not open.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return id == 135 ? ContactUsTask.createErrorDialog(this, args) : super.onCreateDialog(id, args);
    }

    @Override
    public void onWhyIb() {
        openPage("about", StringResources.getStringReplaced(R.string.WHY_INTERACTIVE_BROKERS_3, "${companyNameLocal}"));
    }

    @Override
    public void onSignup(LinksUtils.TwsSignupType type) {
        openPage("signup_" + type.name().toLowerCase(), getString(R.string.SIGN_UP));
    }

    /**
     * Opens the page of the web apps as the contact-us page opens: fetched from the web apps'
     * address and shown from the store.
     */
    private void openPage(String page, String title) {
        String base = AppSettings.instance.getBaseUrl("WEBAPPS");
        if (StringUtils.isEmpty(base)) {
            AppLogger.warn("No address for the page " + page);
        } else {
            new TaskHost(this).webApps().openPage(base + "/" + page, page + ".html", title);
        }
    }
}
