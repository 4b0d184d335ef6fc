package atws.shared.util;

import android.content.Context;
import android.content.pm.PackageManager;

import atws.shared.app.AppContext;
import atws.shared.ui.table.ItemFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import utils.AppLogger;

public class BaseUIUtil {
    public static final String APP_PACKAGE = "atws.app";

    private static float s_density = 1f;

    public static void setDensity(float density) {
        s_density = density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * s_density);
    }

    /**
     * Runs the action on the activity's view of that id, when it has one.
     */
    public static void withView(android.app.Activity activity, int id, java.util.function.Consumer<android.view.View> action) {
        android.view.View view = activity.findViewById(id);
        if (view != null) {
            action.accept(view);
        }
    }

    public static void setViewVisible(android.view.View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /**
     * A new start of the UI: nothing is suspended.
     */
    public static void onLauncherCreated(android.app.Activity launcher) {
        UiState.setSuspended(false);
    }

    /**
     * The url without its query, which may carry tokens, for the log.
     */
    public static String maskUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query) + "?***";
    }

    public static String buildInfoSuffix() {
        return " (build " + utils.Environment.instance().buildId() + ")";
    }

    /**
     * Starts an e-mail; the attachment is a content Uri, or null.
     */
    public static void sendEmail(android.app.Activity activity, String to, String subject, String text, android.net.Uri attachment) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to})
                .putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
                .putExtra(android.content.Intent.EXTRA_TEXT, text);
        if (attachment != null) {
            intent.putExtra(android.content.Intent.EXTRA_STREAM, attachment).addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(android.content.Intent.createChooser(intent, subject));
    }

    /**
     * @param retryOffered the user may try again later.
     */
    public static android.app.Dialog createUploadFailedDialog(android.app.Activity activity, boolean retryOffered) {
        return new android.app.AlertDialog.Builder(activity).setMessage(retryOffered ? atws.app.R.string.UPLOAD_FAILED_RETRY : atws.app.R.string.UPLOAD_FAILED)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * The items the filter accepts, in their order.
     */
    public static <T> List<T> filter(Collection<? extends T> items, ItemFilter<T> filter) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (filter.accept(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The text with the values of tokens and passwords masked, for the log: "token=abc" gives
     * "token=***".
     */
    public static String toLogString(String text) {
        return text == null ? null : text.replaceAll("(?i)((token|pass\\w*|pwd)=)[^&\\s]*", "$1***");
    }

    /**
     * The text with its HTML markup applied.
     */
    public static CharSequence toDisplayText(String input) {
        return android.text.Html.fromHtml(input != null ? input : "", android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The text as it shows, without its markup.
     */
    public static String formatText(String input) {
        return toDisplayText(input).toString();
    }

    public static void runOnUiThread(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }

    public static android.content.Intent newIntent(Context context, Class<?> screen) {
        return new android.content.Intent(context, screen);
    }

    /**
     * The versionCode of the installed app, or -1 before the app context is set.
     */
    public static int getAppVersionCode() {
        Context context = AppContext.instance().context();
        try {
            return context == null ? -1 : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("No package info", e);
            return -1;
        }
    }
}
