/*
 * Decides at launch whether to hand off to the normal startup path or stay on screen with an error
 * report. onCreate always builds the screen first in onCreateStable. It then runs onCreateNormal
 * unless TwsApp already holds a startup error, and any throwable from that path is stored on
 * TwsApp and shown by showThrowable. From the report screen the user can continue, upload logs at
 * most once per LOG_UPLOAD_TIMEOUT unless forced, copy the log, or send it by email.
 */
package atws.activity.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import atws.activity.image.BaseStartupActivity;
import atws.activity.image.StartupActivity;
import atws.activity.serviceagreement.ServiceAgreementWarningActivity;
import atws.app.R;
import atws.app.TwsApp;
import atws.impact.splash.ImpactSplashActivity;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.BaseTwsPlatform.PlatformContext;
import atws.shared.app.CrashHandler;
import atws.shared.app.LaunchHelper;
import atws.shared.app.LogoutHelper;
import atws.shared.app.TwsClient;
import atws.shared.log.Uploader;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeManager;

import connection.ConnectionState;

import app.attrs.AppClient;
import app.attrs.AppPlatform;

import control.AppContext;
import control.AppFeatures;
import control.LogoutContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import utils.AppLogger;

import applinks.AppLinkHandler;

import utils.UploadFlags;
import utils.LoggerFactory;

import launcher.LauncherUtils;

import actions.ActionKeys;

/**
 * Responsibility is to determine if crash state is exists.
 * If yes - show crash report,
 * if no - load main app.
 */
public class LauncherActivity extends AppCompatActivity {

    private TextView m_logTV;
    private TextView m_logHintTV;
    /**
     * One day in milliseconds (86,400,000), the minimum gap between log uploads.
     */
    private static final long LOG_UPLOAD_TIMEOUT = TimeUnit.DAYS.toMillis(1);
    private View m_copyAndEmailPanel;
    private final LoggerFactory m_logger = new LoggerFactory("LauncherActivity");

    /**
     * Upload is offered when the last upload is older than LOG_UPLOAD_TIMEOUT,
     * or when it is always allowed.
     */
    private boolean allowUploadLogs() {
        // Example: a last upload 30 hours ago is older than now minus 24 hours, so upload is
        // offered; one made 2 hours ago is not, unless UploadFlags forces it.
        return AppSettings.instance.getLastLogUpdateDate() < (System.currentTimeMillis() - LOG_UPLOAD_TIMEOUT)
                || UploadFlags.alwaysAllowUpload();
    }

    private void copyToClipboard() {
        String labelStr = getString(R.string.CRASH_CLIPBOARD_LABEL);
        String text;

        // Copies the build string plus the full system log. If collecting that log fails, it
        // copies the text already shown in m_logTV with the failure's stack trace instead.
        try {
            text = "8.4.762" + "\n\n" + Uploader.getSystemLog();
        } catch (Throwable e) {
            Log.e("aTws", "Uploader.getSystemLog() error", e);
            text = m_logTV.getText().toString() +
                "\n\nUploader.getSystemLog() error when tried to get System Log during crash report.\n\n" + Log.getStackTraceString(e);
        }

        ClipData clip = ClipData.newPlainText(labelStr, text);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip (clip);
        Toast.makeText(this, R.string.CRASH_CLIPBOARD_COPIED, Toast.LENGTH_SHORT).show();
    }

    public static Intent getSplashActivityIntent(Activity acitvity) {
        Intent intent = new Intent();
        // Impact builds go to ImpactSplashActivity, while all others go to StartupActivity, the
        // only case that gets LauncherUtils launch flags.
        if (AppFeatures.isImpactEnabled()) {
            intent.setComponent(new ComponentName(acitvity, ImpactSplashActivity.class));
        } else {
            intent.setComponent(new ComponentName(acitvity, StartupActivity.class));
            LauncherUtils.addLaunchFlags(acitvity, intent);
        }
        return intent;
    }

    /**
     * extract appOpen URIs to startup params
     */
    private void initAppOpenParams() {
        // Copies each query parameter of the launch URI into a map; for a repeated key,
        // Uri.getQueryParameter keeps only the first value. The app-link handler sees the map
        // before it is stored as startup parameters.
        Uri data = getIntent().getData();
        if (data != null) {
            // start URI based flow ...
            Set<String> keys = data.getQueryParameterNames();
            Map<String, String> res = new HashMap<>();
            for (String key : keys) {
                res.put(key, data.getQueryParameter(key));
            }

            if (AppFeatures.isAppLinksEnabled()) {
                AppLinkHandler.instance.handle(data, res);
            }

            AppStartupParamsMgr.instance().putParams(res);
        }
    }

    private void onContinue() {
        // Marks the launcher done and prepares launching before the next activity starts; finish()
        // below removes this screen so back does not return to it.
        TwsApp.instance().setLauncherDone(true);

        LaunchHelper.prepare(this);

        Intent intent;
        // The service agreement screen appears only when all four conditions hold: not
        // white-label, agreement required, new-user upgrade state, and no agreement accepted yet.
        // Anything else goes to the splash intent.
        if (!control.AppContext.isWhiteLabel()
                && control.AppFeatures.isServiceAgreementRequired()
                && AppPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER
                && !AppSettings.instance.isServiceAgreementAccepted()) {

            intent = new Intent(this, ServiceAgreementWarningActivity.class);
            LauncherUtils.addLaunchFlags(this, intent);
        } else {
            intent = getSplashActivityIntent(this);
        }

        startActivity(intent);
        finish();
    }

    /**
     * regular flow
     */
    private void onCreateNormal(Bundle i_savedInstanceState) {
        boolean duplicateRun = LauncherUtils.isDuplicateRun(this);
        TwsClient appClient = AppClient.getInstance();
        ConnectionState state = appClient != null ? appClient.connectionState() : null;
        boolean canBeConnected = state != null && state.canBeConnected();

        initAppOpenParams();

        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();
        m_logger.log(String.format(".onCreateNormal() state: duplicateRun: %s, canBeConnected:%s, startup mode %s", duplicateRun, canBeConnected, startupMode), true);
        // Needs a duplicate launch, a connectable state (which also implies appClient is non-null)
        // and a startup mode read after initAppOpenParams stored the URI parameters.
        if (duplicateRun && canBeConnected && startupMode != null) {
            AppSettings settings = AppSettings.instance;
            boolean alternative = settings != null && settings.isPaperTrading();
            // Logs out when the mode asks for it on duplicate runs, needs live mode while paper
            // trading is set, or needs read-write while the client is read-only. Otherwise it
            // proceeds in that mode only if already connected, and the launcher finishes in every
            // case.
            if (startupMode.logoutOnDuplicateRun() || (startupMode.liveModeRequire() && alternative) || (startupMode.rwModeRequire() && appClient.isReadOnly())) {
                LogoutHelper.logout(startupMode.logoutState(), true, LogoutContext.DEFAULT);
            } else if (control.AppContext.getClient().isConnected()) {
                startupMode.proceedInMode(this, null);
            }
            finish();
            return;
        }

        BaseTwsPlatform platform = AppPlatform.getInstance();
        PlatformContext platformContext = platform != null ? platform.getPlatformContext() : null;
        // A null saved state means this is the first creation of this instance rather than a
        // recreation.
        boolean firstStart = i_savedInstanceState == null;
        boolean startupStarted = BaseStartupActivity.isStarted();
        m_logger.log(String.format(".onCreateNormal() startupStarted=%s; TwsPlatform.instantiated=%s; firstStart=%s",
                startupStarted, platformContext != null ? (platformContext == PlatformContext.TwsApp ? "by TwsApp" : "by IBPush Service") : "NOT", firstStart), true);

        BaseUIUtil.onLauncherCreated(this);

        m_logger.debug(".onCreateNormal() intent Data: " + getIntent().getData());

        // exit if the duplicate task has been started, we should not see this second launcher
        if (LauncherUtils.isDuplicateRun(this)) {
            m_logger.err(".onCreateNormal() Duplicate task run detected exiting..");
            LauncherUtils.handleDuplicateRun(getIntent());
            finish();

        } else if (firstStart && platformContext == PlatformContext.TwsApp && !BaseStartupActivity.zenithAuthStarted()) {
            // Reached on a first creation after TwsApp already created the platform, with no
            // zenithAuth running. If startup had begun, the process is restarted; the launcher
            // finishes either way.
            m_logger.warning(".onCreateNormal() First LauncherActivity creating on instantiated TwsPlatform");
            if (startupStarted) {
                m_logger.warning(".onCreateNormal() Startup activity was already started - need to restart the process");
                platform.setRestartRequired(true);
                CrashHandler.restartProcess(true);
            }
            finish();

        } else {
            AppClient.getInstance();
            if (AppContext.isProbabilityLab()) {
                TwsToolbar tb = (TwsToolbar) findViewById(R.id.twsToolbar0);
                tb.setTitleText("Example Probability Lab");
            }
            // onSaveInstanceState always writes true under this key, so any recreation from saved
            // state keeps the report screen instead of continuing.
            boolean stayOnRotate = i_savedInstanceState != null &&
                    i_savedInstanceState.getBoolean("atws.launcher.crash.stay_on_rotate", false);

            // With a crash report the activity stays on the report screen built by onCreateStable
            // and waits for the user's buttons.
            if (CrashHandler.hasCrashReport() || stayOnRotate) {
                m_logger.debug(".onCreateNormal() Crash report found ! Requesting upload ...");
            } else {
                m_logger.debug(".onCreateNormal() Starting in regular manner");
                onContinue();
            }
        }
    }

    // prepare screen without heavy work
    private void onCreateStable() {
        // The theme is applied only once AppSettings exists, and a theme failure is only logged so
        // the layout is still set. showThrowable and the copy and email methods rely on the views
        // and fields assigned here.
        if (AppSettings.instance != null) {
            try {
                setTheme(ThemeManager.resolveThemeId(this));
                ThemeManager.applyThemeOverlays(getTheme());
            } catch (Throwable ex) {
                Log.e("aTws", "Theme setting for LauncherActivity is failed", ex);
            }
        }

        setContentView(R.layout.launcher);

        BaseUIUtil.withView(this, R.id.crashNoticeTextView, view -> ((TextView) view).setText(ActionKeys.replaceKey(getString(R.string.CRASH_NOTIFICATION), "${mobileTws}")));
        BaseUIUtil.withView(this, R.id.continueButton, view -> view.setOnClickListener(view1 -> {
            onContinue();
            Toast.makeText(TwsApp.instance().getApplicationContext(), R.string.UPLOAD_TOAST, Toast.LENGTH_LONG).show();
        }));

        BaseUIUtil.withView(this, R.id.uploadButton, view -> {
            // When an upload is not yet allowed, the button and its question text are hidden and
            // the hint below uses the no-upload wording.
            if (allowUploadLogs()) {
                view.setOnClickListener(view1 -> {
                    onUploadContinue();
                    Toast.makeText(TwsApp.instance().getApplicationContext(), R.string.UPLOAD_TOAST, Toast.LENGTH_LONG).show();
                });
            } else {
                BaseUIUtil.setViewVisible(view, false);
                BaseUIUtil.setViewVisible(findViewById(R.id.uploadQuestionText), false);
            }
        });

        BaseUIUtil.withView(this, R.id.askToUpdateTextView, view -> ((TextView) view).setText(allowUploadLogs() ? R.string.CRASH_ASK_TO_UPDATE : R.string.CRASH_ASK_TO_UPDATE_NO_UPLOAD));
        m_copyAndEmailPanel = findViewById(R.id.copyAndEmailPanel);
        m_logHintTV = (TextView) findViewById(R.id.logHintTextView);
        m_logTV = (TextView) findViewById(R.id.logContentTextView);
    }

    private void onUploadContinue() {
        try {
            // Uploader later runs UPLOAD_DONE_TASK or UPLOAD_FAILED_TASK; a throwable while
            // starting the upload is shown in the report view instead.
            Uploader.uploadErrorReport(this, UPLOAD_DONE_TASK, UPLOAD_FAILED_TASK);
        } catch (Throwable e) {
            Log.e("aTws", "Uploader.uploadErrorReport() error", e);
            showThrowable(e);
        }
    }

    private void sendViaEmail() {
        try {
            // Recipient and subject are resolved from ActionKeys placeholders. The body falls back
            // to the shown log plus the failure's stack trace, and any other failure is only
            // logged.
            String to = ActionKeys.resolve("${companyEmail}");
            String subject = "Error report on Android " +
                    ActionKeys.resolve("${mobileTws}") + " 8.4.762" + BaseUIUtil.buildInfoSuffix();
            String text;

            try {
                text = Uploader.getSystemLog();
            } catch (Throwable e) {
                Log.e("aTws", "Uploader.getSystemLog() error", e);
                text = m_logTV.getText().toString() +
                    "\n\nUploader.getSystemLog() error when tried to get System Log during crash report.\n\n" + Log.getStackTraceString(e);
            }

            BaseUIUtil.sendEmail(this, to, subject, text, null);
        } catch (Throwable e) {
            Log.e("aTws", "Uploader.sendViaEmail() is failed", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onCreateStable();

        // An error stored on TwsApp by an earlier launcher in the same process skips the normal
        // flow and is shown directly. A new throwable from onCreateNormal is stored there too, so
        // later creations see it.
        Throwable t = TwsApp.instance().getStartupError();
        if (t == null) {
            try {
                onCreateNormal(savedInstanceState);
            } catch (Throwable crashEx) {
                t = crashEx;
                TwsApp.instance().setStartupError(t);
                Log.e("aTws", "LauncherActivity.onCreate() error", t);
            }
        }

        if (t != null) {
            showThrowable(t);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog id 10 gets Uploader's data dialog, and any other id uses the default handling.
        if (id == 10) {
            return Uploader.createDataDialog(this);
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the launcher with back shuts the platform down after the default handling.
        BaseTwsPlatform.shutdown();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("atws.launcher.crash.stay_on_rotate", true);
        super.onSaveInstanceState(outState);
    }

    public void showThrowable(Throwable t) {
        m_logger.err(".showThrowable() allowUpload: " + allowUploadLogs());
        // An InvalidDataStateException gets the storage hint; any other throwable gets the
        // ask-to-update wording chosen by allowUploadLogs.
        BaseUIUtil.withView(this, R.id.askToUpdateTextView,
                view -> ((TextView) view).setText(t instanceof TwsApp.InvalidDataStateException ? R.string.INVALID_DEVICE_STORAGE_STATE_HINT :
                        allowUploadLogs() ? R.string.CRASH_ASK_TO_UPDATE : R.string.CRASH_ASK_TO_UPDATE_NO_UPLOAD));
        m_copyAndEmailPanel.setVisibility(View.VISIBLE);
        BaseUIUtil.withView(this, R.id.copyButton, view -> view.setOnClickListener(view1 -> copyToClipboard()));
        BaseUIUtil.withView(this, R.id.emailButton, view -> view.setOnClickListener(view1 -> sendViaEmail()));

        String logHintStr = getString(R.string.CRASH_SELECT_LOG);
        CharSequence logHintCSeq = logHintStr;
        String email = ActionKeys.resolve("${companyEmail}");
        // The token in the hint is replaced by the resolved address, and only that address becomes
        // a clickable span that starts the email flow. Example: a token at index 8 and a
        // 20-character address give a span from 8 to 28.
        int email_index = logHintStr.indexOf("${companyEmail}");
        if (email_index > -1) {
            logHintStr = logHintStr.substring(0, email_index) + email + logHintStr.substring(email_index + "${companyEmail}".length());
            SpannableString span = new SpannableString(logHintStr);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    sendViaEmail();
                }
            }, email_index, email_index + email.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            logHintCSeq = span;
        }
        m_logHintTV.setText(logHintCSeq);
        m_logHintTV.setVisibility(View.VISIBLE);

        String stackTraceStr = Log.getStackTraceString(t);

        m_logTV.setText("8.4.762" + "\n\n" + stackTraceStr);
        m_logTV.setVisibility(View.VISIBLE);

        try {
            AppSettings settings = AppSettings.instance;
            // The crash-on-init checkbox appears only while that setting is already on, and
            // toggling it writes the new value back to AppSettings. Failures here are only logged,
            // so the rest of the report stays shown.
            if (settings != null && settings.isCrashOnInit()) {
                CheckBox simulateCrashOnInit = (CheckBox) findViewById(R.id.simulateCrashOnInit);
                simulateCrashOnInit.setChecked(true);
                simulateCrashOnInit.setVisibility(View.VISIBLE);
                simulateCrashOnInit.setOnCheckedChangeListener((button, checked) -> AppSettings.instance.setCrashOnInit(checked));
            }
        } catch (Throwable e) {
            Log.e("aTws", "crashOnInit setting for LauncherActivity is failed", e);
        }
    }

    /**
     * Runs after a successful upload. It stamps the time, which hides the upload option for
     * LOG_UPLOAD_TIMEOUT, then continues launching.
     */
    private final Runnable UPLOAD_DONE_TASK = () -> {
        AppSettings.instance.setLastLogUpdateDate(System.currentTimeMillis());
        onContinue();
    };

    private final Runnable UPLOAD_FAILED_TASK = () -> {
        // isFirstTimeError is true when TwsApp holds a startup error, and its negation goes to the
        // dialog. Dismissing it continues launching only without a startup error; otherwise the
        // report screen stays.
        boolean isFirstTimeError = TwsApp.instance().getStartupError() != null;
        Dialog dialog = BaseUIUtil.createUploadFailedDialog(this, !isFirstTimeError);
        dialog.setOnDismissListener(dialog1 -> {
            if (TwsApp.instance().getStartupError() == null) {
                onContinue();
            }
        });
        dialog.show();
    };
}
