package atws.activity.image;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
        openPage("about");
    }

    @Override
    public void onSignup(LinksUtils.TwsSignupType type) {
        openPage("signup_" + type.name().toLowerCase());
    }

    /**
     * Opens the page whose address the settings give.
     */
    private void openPage(String page) {
        String url = AppSettings.instance.getBaseUrl(page);
        if (StringUtils.isEmpty(url)) {
            AppLogger.warn("No address for the page " + page);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
