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

    public static void runOnUi(Runnable task) {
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
