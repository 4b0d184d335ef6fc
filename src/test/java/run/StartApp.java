/*
 * Drives the app under Robolectric against a local TradingServer and its web apps, walking its
 * screens one by one. The start method builds each activity from the intent the previous one
 * queued, logIn fills the login form from system properties, and openPage and openTool go on to a
 * bottom bar page or a deep link tool. Each step waits through waitFor, which pumps the main
 * looper, and reports through print and collect.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.attrs.AppPlatform;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import control.AppContext;
import standin.TradingServer;

/**
 * Starts the app from the manifest's launcher activity against the stand-in server on loopback,
 * and prints each screen that shows: its activity and its visible texts. It goes on as a user
 * would: accepts the agreement, opens the login, and logs in as -Dstart.user with
 * -Dstart.password when they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; address() then hands the chosen one to the
        // login host setting.
        TradingServer server = new TradingServer("farm1", Paths.get(TradingServer.DEFAULT_USERS)).start(0);
        server.startPriceMoves(1000);
        AppSettings.instance.setLastLoginHost(server.address());
        String webApps = server.startWebApps(0);
        AppSettings.instance.setBaseUrl("WEBAPPS", webApps);
        // the web apps that the stand-in serves by type; the platform's start registers them
        AppSettings.instance.setBaseUrl("fundamentals", webApps + "/fundamentals");
        AppSettings.instance.setBaseUrl("discover", webApps + "/discover");
        // a phone has a WebView
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
        // Passing -Dstart.impact=true turns on the impact build simulation, whose splash is
        // handled in the loop below.
        AppSettings.instance.setImpactBuildSimulation(Boolean.getBoolean("start.impact"));
        System.out.println("Stand-in server on " + server.address());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("atws.app");
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // At most eight screens are walked; the loop also ends once a screen starts no activity
        // with a component.
        for (int step = 0; step < 8 && screen != null; step++) {
            // With a condition that is already true, waitFor only idles the looper, sleeps 20 ms
            // and idles once more.
            waitFor(() -> true);
            print(screen);
            View accept = screen.findViewById(R.id.acceptButton);
            View login = screen.findViewById(R.id.login_button);
            // The checks run in this order, so the agreement is accepted before any login button
            // is looked for, and reaching the login ends the walk.
            if (accept != null) {
                accept.performClick();
            } else if (login != null) {
                logIn(screen, login);
                return;
            } else if (screen instanceof atws.activity.image.StartupActivity) {
                waitFor(AppPlatform::isInitialized);
                Activity startup = screen;
                waitFor(() -> startup.findViewById(R.id.tradeButton) != null);
                print(screen);
                screen.findViewById(R.id.tradeButton).performClick();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (screen instanceof atws.impact.splash.ImpactSplashActivity) {
                // the second flavour's splash opens the login by itself once the platform is ready
                waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screen = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    private static void logIn(Activity screen, View button) throws Exception {
        String user = System.getProperty("start.user");
        // Without -Dstart.user the walk stops at the login screen with nothing typed.
        if (user == null) {
            return;
        }
        ((EditText) screen.findViewById(R.id.login_user)).setText(user);
        ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("start.password", ""));
        button.performClick();
        TextView message = screen.findViewById(R.id.login_message);
        // Waiting ends on login or on a message that does not end with an ellipsis, since one
        // ending in it is treated as still in progress; after ten seconds it ends regardless.
        waitFor(() -> AppContext.instance().isLoggedIn() || message.getText().length() > 0 && !message.getText().toString().endsWith("…"));
        print(screen);
        // If the login started a screen, it replaces screen, so a tool below opens from that
        // screen rather than from the login.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // A condition that is never true makes waitFor wait its full ten seconds, giving the
            // screen time for its data.
            waitFor(() -> false);
            print(screen);
            openPage(screen, System.getProperty("start.page"));
        }
        String tool = System.getProperty("start.tool");
        // A tool opens only after a successful login; -Dstart.tool without one is ignored.
        if (tool != null && AppContext.instance().isLoggedIn()) {
            openTool(screen, tool);
        }
    }

    /**
     * Taps the main screen's bottom bar item of that title, and prints the page once its data came.
     */
    private static void openPage(Activity screen, String page) throws Exception {
        com.google.android.material.bottomnavigation.BottomNavigationView bar = screen.findViewById(R.id.bottomNavigation);
        // A null page or a screen without the bar skips the loop; titles match ignoring case, and
        // the loop goes on after a match.
        for (int i = 0; page != null && bar != null && i < bar.getMenu().size(); i++) {
            if (page.equalsIgnoreCase(bar.getMenu().getItem(i).getTitle().toString())) {
                bar.setSelectedItemId(bar.getMenu().getItem(i).getItemId());
                waitFor(() -> false);
                print(screen);
            }
        }
    }

    /**
     * Opens the in-app tool as its deep link would (tws://tool, with a path where given), and
     * prints its screen once its data came.
     */
    private static void openTool(Activity screen, String tool) throws Exception {
        android.net.Uri link = android.net.Uri.parse("tws://" + tool);
        // The tool gets a context with no display rules and the tool name as its title; its
        // returned text is printed only when it starts no activity.
        String answer = atws.shared.util.MobileToolParser.parse(link).open(screen, link, new atws.shared.util.MobileTool.ToolContext() {
            @Override
            public java.util.List<String> getDisplayRules() {
                return java.util.Collections.emptyList();
            }

            @Override
            public String getTitle() {
                return tool;
            }
        });
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            System.out.println("== " + tool + ": " + answer);
            return;
        }
        Activity opened = Robolectric.buildActivity(activityClass(next), next).setup().get();
        waitFor(() -> false);
        print(opened);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits at most ten seconds by the wall clock and returns quietly on timeout, so a missed
        // condition shows only in the printed screen.
        long end = System.currentTimeMillis() + 10000;
        do {
            // The body runs at least once, so queued main thread work runs before the first check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        // Each collected text starts with a line break, so the output is the class name followed
        // by one indented line per text.
        System.out.println("== " + screen.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view hides its whole subtree, so none of its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Edit fields show their hint in brackets, not what was typed, so a filled password is
            // never printed.
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append("\n   ").append(view instanceof EditText ? "[" + text + "]" : text);
            }
        }
        if (view instanceof android.webkit.WebView) {
            texts.append("\n   <page ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append(">");
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order, so texts come out in the order the
            // views nest.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
