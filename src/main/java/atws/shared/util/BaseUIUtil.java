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

    /**
     * Set once the private hot keys could not be installed; no later attempt is made.
     */
    public static boolean privateHotKeyAccessFailed;

    /**
     * The HTML text as styled text; null gives an empty one.
     */
    public static android.text.Spannable toSpannable(String html) {
        return new android.text.SpannableString(android.text.Html.fromHtml(html == null ? "" : html, android.text.Html.FROM_HTML_MODE_COMPACT));
    }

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

    /**
     * The toolbar's navigation button opens the menu at the root of the navigation, else goes back.
     */
    public static void setupToolbarNavigation(atws.shared.ui.TwsToolbar toolbar, boolean navigationRoot) {
        if (toolbar != null) {
            toolbar.setNavDefaultDrawable(navigationRoot ? atws.shared.ui.TwsToolbar.NavDefaultDrawable.MENU : atws.shared.ui.TwsToolbar.NavDefaultDrawable.BACK);
        }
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

    /**
     * Accepts the views that exist.
     */
    public static final atws.shared.ui.table.ItemFilter<Object> VIEW_FILTER = view -> view != null;

    public static void startActivity(android.app.Activity activity, android.content.Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * The watermark shows the build's flavour unless the user hid it.
     */
    public static void setupWatermark(android.widget.TextView view) {
        if (view != null) {
            view.setText(atws.app.R.string.app_name);
            setViewVisible(view, !atws.shared.persistent.AppSettings.instance.isWatermarkHidden());
        }
    }

    public static void setVisible(android.view.View view, boolean visible) {
        if (view != null) {
            setViewVisible(view, visible);
        }
    }

    /**
     * Shows the view when the filter accepts it; a click runs the listener.
     */
    public static void setVisibleWithClick(android.view.View view, java.util.function.Predicate<android.view.View> filter, android.view.View.OnClickListener listener) {
        boolean visible = filter.test(view);
        setVisible(view, visible);
        if (view != null && visible) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * A count for a badge: "99+" above 99, empty for none.
     */
    public static String formatCounterValue(String count) {
        if (count == null || count.isEmpty() || "0".equals(count)) {
            return "";
        }
        try {
            return Integer.parseInt(count) > 99 ? "99+" : count;
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * The screen is laid out as a phone's.
     */
    public static boolean isPhoneLayout() {
        return !config.UiConfig.isTablet();
    }

    /**
     * Counts of positions show unless the privacy mode hides the portfolio's values.
     */
    public static boolean isPositionsVisible() {
        return atws.shared.persistent.AppSettings.instance == null || !atws.shared.persistent.AppSettings.instance.isPrivacyMode();
    }

    /**
     * The record's trading status: the code of its status info, 0 when it has none.
     */
    public static int tradingStatus(control.Record record, String statusInfo, boolean delayed) {
        return statusInfo == null || statusInfo.isEmpty() ? 0 : Integer.parseInt(statusInfo);
    }

    /**
     * The price as it came: the server formats it.
     */
    public static String formatPrice(String price) {
        return price;
    }

    /**
     * The logo scaled to the view's height, its sides kept; as it is while the view has no height.
     */
    public static android.graphics.Bitmap scaleToFit(android.graphics.Bitmap logo, android.widget.ImageView view) {
        int height = view.getHeight();
        if (height <= 0 || logo.getHeight() <= 0) {
            return logo;
        }
        return android.graphics.Bitmap.createScaledBitmap(logo, Math.max(1, logo.getWidth() * height / logo.getHeight()), height, true);
    }

    /**
     * The price with as many decimals as the hint says; as it came without a hint.
     */
    public static String formatPrice(String renderingHint, String price) {
        if (renderingHint == null || renderingHint.isEmpty()) {
            return price;
        }
        return new java.math.BigDecimal(price).setScale(Integer.parseInt(renderingHint), java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The price as shown; the hint names no pips for the app's instruments.
     */
    public static CharSequence createPipsPrice(String price, String renderingHint) {
        return price;
    }

    public static boolean isFabShown() {
        return false;
    }

    /**
     * The broker's disclaimer under a list, where one is set.
     */
    public static void fillDisclaimer(android.widget.TextView view, String disclaimer) {
        if (view != null) {
            view.setText(disclaimer == null ? "" : disclaimer);
            setVisible(view, disclaimer != null);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The rows of 48dp that fit the height; with the header row taken off when asked.
     */
    public static int calcRowsCount(int height, boolean withHeader) {
        int rows = height / Math.max(1, dpToPx(48));
        return withHeader ? rows - 1 : rows;
    }

    public static boolean heightChanged(int lastHeight, int height) {
        return lastHeight != height;
    }

    /**
     * Tags the view with its text for accessibility tools.
     */
    public static void tagView(android.view.View view, String text, String tag) {
        if (view != null) {
            view.setContentDescription(tag + ":" + text);
        }
    }

    public static void tagTextView(android.widget.TextView view, int textId, String tag) {
        if (view != null) {
            view.setText(textId);
            tagView(view, view.getText().toString(), tag);
        }
    }

    /**
     * Green for a positive value, red for a negative one, black otherwise.
     */
    public static int getValueColor(String value, Context context) {
        if (value == null || value.trim().isEmpty()) {
            return android.graphics.Color.BLACK;
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("-")) {
            return android.graphics.Color.RED;
        }
        return trimmed.matches("[+]?[0-9.,]*[1-9][0-9.,]*%?") ? android.graphics.Color.rgb(0, 128, 0) : android.graphics.Color.BLACK;
    }

    /**
     * The value is below zero: it starts with a minus sign.
     */
    public static boolean isNegative(String value) {
        return value != null && value.trim().startsWith("-");
    }

    /**
     * The screen is wider than it is tall.
     */
    public static boolean isLandscape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A symbol as the table shows it: upper case.
     */
    public static String formatSymbol(String symbol) {
        return symbol == null ? "" : symbol.toUpperCase(java.util.Locale.ROOT);
    }

    public static boolean isRtl() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static android.app.Dialog createInfoDialog(android.app.Activity activity, int messageId, String title) {
        return new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(messageId).setPositiveButton(android.R.string.ok, null).create();
    }

    public static android.app.Dialog createMessageDialog(android.app.Activity activity, String message, String title) {
        return new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }

    public static android.widget.TextView findTextView(android.view.View parent, int id) {
        return (android.widget.TextView) parent.findViewById(id);
    }

    /**
     * The colour of the theme's attribute; black where the theme has none.
     */
    public static int getThemeColor(android.view.View view, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        return view.getContext().getTheme().resolveAttribute(attr, value, true) ? value.data : android.graphics.Color.BLACK;
    }

    public static int resolveColor(Context context, int attr) {
        return getThemeColor(context, attr);
    }

    public static int getThemeColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : android.graphics.Color.BLACK;
    }

    /**
     * The colours of the theme's attribute, by state.
     */
    public static android.content.res.ColorStateList getThemeColorStateList(Context context, int attr) {
        android.content.res.TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            android.content.res.ColorStateList colors = array.getColorStateList(0);
            return colors != null ? colors : android.content.res.ColorStateList.valueOf(getThemeColor(context, attr));
        } finally {
            array.recycle();
        }
    }

    /**
     * The order's type and time in force.
     */
    public static CharSequence getOrderAddInfo(Context context, orders.OrderData order) {
        String type = order.field("ORDER_TYPE");
        String tif = order.field("TIF");
        return (type == null ? "" : type) + (tif == null ? "" : " " + tif);
    }

    /**
     * Shows the holder of an external position, or hides the view.
     */
    public static void setExtPosHolder(android.widget.TextView view, String holder) {
        if (view != null) {
            view.setText(holder == null ? "" : holder);
            setVisible(view, holder != null && !holder.isEmpty());
        }
    }

    /**
     * Whether any item passes the test; null without a list.
     */
    public static <T> Boolean any(List<T> items, java.util.function.Predicate<T> test) {
        return items == null ? null : items.stream().anyMatch(test);
    }

    /**
     * The direction of a price's change: 1 up, 6 down, 0 unchanged or unknown; inverted for a
     * contract whose price falls as it gains.
     */
    public static int changeDirection(control.Record record, String change, boolean inverted) {
        if (record == null || change == null || !portfolio.PortfolioUtils.isNotZero(change)) {
            return 0;
        }
        return change.trim().startsWith("-") != inverted ? 6 : 1;
    }

    /**
     * A tap on the link opens the FAQ page of the topic: the app has no FAQ pages yet, so it answers
     * that the page is not available.
     */
    public static void setupFaqLink(android.view.View link, String topic, int captionId) {
        if (link != null) {
            link.setOnClickListener(v -> atws.shared.ui.component.Toasts.showNotAvailable(v.getContext(), captionId));
        }
    }

    /**
     * The nearest parent of the view of the type; null for none.
     */
    public static <T> T findAncestor(android.view.View view, Class<T> type) {
        android.view.ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !type.isInstance(parent)) {
            parent = parent.getParent();
        }
        return type.cast(parent);
    }

    /**
     * The colour of the theme attribute.
     */
    public static int resolveAttrColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * The resource that the theme's attribute names, 0 where the theme gives none.
     */
    public static int resolveAttribute(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * A sheet's title shows bold.
     */
    public static void applyTitleStyle(android.widget.TextView title) {
        if (title != null) {
            title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        }
    }

    /**
     * A bottom sheet opens expanded.
     */
    public static void setupBottomSheetDialog(android.app.Dialog dialog) {
        if (dialog instanceof com.google.android.material.bottomsheet.BottomSheetDialog) {
            ((com.google.android.material.bottomsheet.BottomSheetDialog) dialog).getBehavior().setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The badge after the symbol: the security type of a contract that is not a stock, else null.
     */
    public static String getSymbolBadge(Context context, control.Record record) {
        String secType = record.secType();
        return secType == null || secType.isEmpty() || "STK".equals(secType) ? null : secType;
    }

    /**
     * The icon of how the record's market data comes: delayed data has one, live data none (0).
     */
    public static int getMarketDataIcon(control.Record record, String availability, boolean large) {
        return availability != null && availability.startsWith("D") ? atws.app.R.drawable.mkt_data_delayed : 0;
    }

    /**
     * The indicator image of a market data icon: the icon itself; 0 for none.
     */
    public static int getMarketDataIndicatorImage(int marketDataIcon) {
        return marketDataIcon;
    }

    /**
     * What the indicator image tells, for the screen reader; null for none.
     */
    public static String getMarketDataIndicatorDescription(int indicatorImage, boolean large) {
        return indicatorImage == atws.app.R.drawable.mkt_data_delayed ? resources.StringResources.getString(atws.app.R.string.DELAYED_MARKET_DATA) : null;
    }
}
