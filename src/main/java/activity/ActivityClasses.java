/*
 * Maps each of the app's screens to the activity class that shows it, and builds the intents that
 * open those screens. A getter that returns null means the app has no such screen. The private
 * intent helper turns a null class into a null intent, so every factory here hands back null for a
 * missing screen rather than failing. The inner helper classes are not static: they call the outer
 * getters, so ActivityTracker creates them on its one shared instance. They only add extras on top
 * of the intent the helper returns.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import atws.activity.portfolio.PortfolioPageNames;
import atws.shared.web.WebAppDataHolder;
import options.OptionChainParams;
import options.OptionWizardParams;
import utils.AppLogger;

/**
 * The app's screens, by what they show, and the intents that open them. A screen that is not in
 * the app has no class, and its intents are null.
 */
public class ActivityClasses {
    /**
     * The extra key under which both web app factories put the WebAppDataHolder, so the opened
     * screen reads its page data from this key.
     */
    public static final String EXTRA_WEBAPP_DATA = "atws.activity.webapp.url.data";

    /**
     * Every factory in this class goes through here, which is why a null class from a getter
     * becomes a null intent instead of an error.
     */
    private static Intent intent(Context context, Class<? extends Activity> screen) {
        return screen == null ? null : new Intent(context, screen);
    }

    /**
     * Null, like the other getters that return null, so intents for this screen are null and a
     * Launcher built on it only logs a warning.
     */
    public Class<? extends Activity> getMtaActivityClass() {
        return null;
    }

    public Class<? extends Activity> getAccountActivityClass() {
        return null;
    }

    public Class<? extends Activity> getBalancesActivityClass() {
        return null;
    }

    /**
     * ActivityTracker.buildIntent passes this class straight to new Intent without a null check,
     * so it must stay non-null.
     */
    public Class<? extends Activity> getRootActivityClass() {
        return atws.activity.main.RootContainerActivity.class;
    }

    public Class<? extends Activity> getCalendarActivityClass() {
        return atws.activity.calendar.CalendarActivity.class;
    }

    public Class<? extends Activity> getAlertEditActivityClass() {
        return atws.activity.alerts.AlertEditActivity.class;
    }

    public Class<? extends Activity> getScannersActivityClass() {
        return atws.activity.scanners.ScannersListActivity.class;
    }

    public Class<? extends Activity> getVideoActivityClass() {
        return null;
    }

    public Class<? extends Activity> getWatchlistActivityClass() {
        return atws.activity.quotes.QuotesActivity.class;
    }

    public Class<? extends Activity> getFyiActivityClass() {
        return null;
    }

    public Class<? extends Activity> getPopularListsActivityClass() {
        return null;
    }

    public Class<? extends Activity> getImpactActivityClass() {
        return null;
    }

    public Class<? extends Activity> getPhysicalDeliveryActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCarbonOffsetsActivityClass() {
        return null;
    }

    public Class<? extends Activity> getOptionExpirationActivityClass() {
        return null;
    }

    /**
     * The markets screen runs as a REST web app activity.
     */
    public Class<? extends Activity> getMarketsActivityClass() {
        return atws.activity.webdrv.restapiwebapp.markets.MarketsWebAppActivity.class;
    }

    public Class<? extends Activity> getClosePositionActivityClass() {
        return null;
    }

    /**
     * The order entry screen, used to place or edit orders.
     */
    public Class<? extends Activity> orderEntryActivity() {
        return atws.activity.orders.OrderEditActivity.class;
    }

    public Class<? extends Activity> getOrdersTradesActivityClass() {
        return atws.activity.liveorders.OrdersTradesActivity.class;
    }

    /**
     * Null, so createWebPageIntent returns null, and with it every LensIntents and WebAppIntents
     * intent.
     */
    public Class<? extends Activity> getWebAppActivityClass() {
        return null;
    }

    /**
     * Also the screen of createWebAppIntent, so web app data opened through that factory lands on
     * the news screen.
     */
    public Class<? extends Activity> getNewsActivityClass() {
        return atws.activity.webdrv.restapiwebapp.news2.NewsActivity.class;
    }

    public Class<? extends Activity> getPortfolioActivityClass() {
        return atws.activity.portfolio.PortfolioContainerActivity.class;
    }

    public Class<? extends Activity> getContractDetailsActivityClass() {
        return atws.activity.contractdetails2.ContractDetailsActivity2.class;
    }

    public Class<? extends Activity> getContractSearchActivityClass() {
        return atws.activity.selectcontract.ContractSearchActivity.class;
    }

    /**
     * The searches of the swap's two sides: the contract search, where the app has one.
     */
    public Class<? extends Activity> swapContractSearchActivity() {
        // Both swap searches delegate to getContractSearchActivityClass, so changing that one
        // getter changes all three.
        return getContractSearchActivityClass();
    }

    public Class<? extends Activity> targetContractSearchActivity() {
        return getContractSearchActivityClass();
    }

    /**
     * Null, so both OptionsIntents factories return null without reading their params.
     */
    public Class<? extends Activity> getOptionsActivityClass() {
        return null;
    }

    /**
     * The news web app's screen on the page the data names.
     */
    public Intent createWebAppIntent(Context context, WebAppDataHolder data) {
        // The news class is non-null, so the intent is created here and the data is always
        // attached to it.
        Intent intent = intent(context, getNewsActivityClass());
        return intent == null ? null : intent.putExtra(EXTRA_WEBAPP_DATA, data);
    }

    /**
     * The web app screen on the page the data names.
     */
    public Intent createWebPageIntent(Context context, WebAppDataHolder data) {
        // getWebAppActivityClass is null, so this returns null; the null check keeps putExtra off
        // a missing intent.
        Intent intent = intent(context, getWebAppActivityClass());
        return intent == null ? null : intent.putExtra(EXTRA_WEBAPP_DATA, data);
    }

    /**
     * Whether the portfolio is on screen, and which page.
     */
    public static class PortfolioState {
        /**
         * Null means the portfolio is not on screen; setPage(null) marks it as gone.
         */
        private PortfolioPageNames m_page;

        public boolean isPortfolioActive() {
            return m_page != null;
        }

        public void setPage(PortfolioPageNames page) {
            m_page = page;
        }

        public PortfolioPageNames page() {
            return m_page;
        }
    }

    /**
     * Opens the portfolio on a page.
     */
    public class PortfolioSwitcher {
        /**
         * The page travels as its symbol under the tabbed page-name extra, and the portfolio
         * screen opens on that page.
         */
        public Intent createPageIntent(Context context, PortfolioPageNames page) {
            Intent intent = intent(context, getPortfolioActivityClass());
            return intent == null ? null : intent.putExtra("atws.activity.tabbed.page.name", page.symbol());
        }

        /**
         * Compares the page by reference with the page held in the tracker's shared
         * PortfolioState.
         */
        public boolean isPageShown(PortfolioPageNames page) {
            return ActivityTracker.getPortfolioState().page() == page;
        }
    }

    /**
     * The lens web apps and their settings pages.
     */
    public class LensIntents implements navigation.LensIntents {
        /**
         * Builds a holder that carries only the path and opens it through createWebPageIntent, so
         * each lens intent is null whenever that factory returns null.
         */
        private Intent lens(Context context, String path) {
            return createWebPageIntent(context, new WebAppDataHolder().setPath(path));
        }

        @Override
        public Intent createImpactIntent(Activity activity) {
            return lens(activity, "impact");
        }

        @Override
        public Intent createImpactSettingsIntent(Activity activity) {
            // The settings pages take their relative paths from the Lens constants; the main pages
            // use the fixed paths "impact" and "fin".
            return lens(activity, atws.shared.web.Lens.IMPACT.settingsRelativeURL());
        }

        @Override
        public Intent createFinIntent(Activity activity) {
            return lens(activity, "fin");
        }

        @Override
        public Intent createFinSettingsIntent(Activity activity) {
            return lens(activity, atws.shared.web.Lens.FIN.settingsRelativeURL());
        }
    }

    /**
     * The web app screens on a page of the server's web apps.
     */
    public class WebAppIntents {
        /**
         * Only the path and the query go into the holder. The conids, conid type and title go on
         * as separate extras, and only when the intent exists, because createWebPageIntent may
         * return null.
         */
        public Intent createIntent(Context context, String path, String title0, String conids, String secType, String title,
                                   String conidType, String query) {
            WebAppDataHolder data = new WebAppDataHolder().setPath(path);
            data.setQuery(query);
            Intent intent = createWebPageIntent(context, data);
            if (intent != null) {
                intent.putExtra("atws.activity.conids", conids).putExtra("atws.activity.conid.type", conidType)
                        .putExtra("atws.activity.title", title);
            }
            return intent;
        }
    }

    /**
     * Opens one screen.
     */
    public class ScreenIntents {
        /**
         * The screen to open; it may be null, and then both factories return null.
         */
        private final Class<? extends Activity> m_screen;

        ScreenIntents(Class<? extends Activity> screen) {
            m_screen = screen;
        }

        public Intent createIntent(Context context) {
            return intent(context, m_screen);
        }

        /**
         * Adds the container id so the opened screen knows which container it belongs to.
         */
        public Intent createIntent(Context context, String containerId) {
            Intent intent = intent(context, m_screen);
            return intent == null ? null : intent.putExtra("atws.activity.container_id", containerId);
        }
    }

    /**
     * The option chain and the option wizard.
     */
    public class OptionsIntents {
        /**
         * The chain gets the conid and the open settings; the wizard gets the conid plus a wizard
         * flag set to true. Both share the options screen.
         */
        public Intent createOptionChainIntent(Context context, OptionChainParams params) {
            Intent intent = intent(context, getOptionsActivityClass());
            return intent == null ? null : intent.putExtra("atws.activity.conid", params.getConid())
                    .putExtra("atws.activity.option.settings", params.getOpenSettings());
        }

        public Intent createOptionWizardIntent(Context context, OptionWizardParams params) {
            Intent intent = intent(context, getOptionsActivityClass());
            return intent == null ? null : intent.putExtra("atws.activity.conid", params.getConid())
                    .putExtra("atws.activity.option.wizard", true);
        }
    }

    /**
     * Starts a screen, when the app has it.
     */
    public class Launcher {
        /**
         * The class to start; null makes both launch methods log a warning instead of starting
         * anything.
         */
        private final Class<? extends Activity> m_screen;

        Launcher(Class<? extends Activity> screen) {
            m_screen = screen;
        }

        /**
         * A null intent is logged and dropped, so calling launch for a missing screen does nothing
         * visible.
         */
        public void launch(Activity activity) {
            Intent intent = intent(activity, m_screen);
            if (intent == null) {
                AppLogger.warn("No screen to launch");
            } else {
                activity.startActivity(intent);
            }
        }

        /**
         * Same as launch, but the started screen also gets the conid as an int extra.
         */
        public void launch(Activity activity, int conid) {
            Intent intent = intent(activity, m_screen);
            if (intent == null) {
                AppLogger.warn("No screen to launch for " + conid);
            } else {
                activity.startActivity(intent.putExtra("atws.activity.conid", conid));
            }
        }
    }

    /**
     * Shows the currency conversion sheet.
     */
    public void showConvertSheet(FragmentManager manager, Context context, String tag) {
        // The context is cast to Activity, so callers must pass an activity or the cast throws
        // ClassCastException.
        atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment.show(manager, (Activity) context, tag);
    }

    /**
     * The trade launchpad's sheet, over the screen that asks for it.
     */
    public class TradeLaunchpadLauncher extends Launcher {
        /**
         * No class is passed, so the inherited conid overload finds no intent and only logs its
         * warning; this class overrides just launch(Activity).
         */
        TradeLaunchpadLauncher() {
            super(null);
        }

        @Override
        public void launch(Activity activity) {
            // The activity must be a FragmentActivity, since the sheet is shown on its support
            // fragment manager under the launchpad fragment's tag.
            atws.impact.dialogs.tradelaunchpad.ImpactTradeLaunchpadBottomSheet.newInstance().show(
                    ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), atws.activity.portfolio.BaseTradeLaunchpadFragment.TAG);
        }
    }

    /**
     * Non-null, so the tax lots intent below always exists.
     */
    public Class<? extends Activity> getTaxLotsActivityClass() {
        return atws.activity.taxlots.TaxLotsActivity.class;
    }

    /**
     * The tax lots of an account's position.
     */
    public class TaxLotsIntents {
        /**
         * @param lotsFilter  the lots to show; null for all.
         * @param sortOrder   null for the screen's own.
         */
        public Intent createIntent(Context context, String accountId, String conid, String exchange, String lotsFilter, String sortOrder) {
            // The conid and the exchange are joined with "@": conid "265598" and exchange "SMART"
            // give the extra "265598@SMART".
            Intent intent = intent(context, getTaxLotsActivityClass());
            return intent.putExtra("atws.activity.taxlots.account", accountId).putExtra("atws.activity.conidExchange", conid + "@" + exchange);
        }
    }

    /**
     * The exercise of a held option: the app has no screen for it yet.
     */
    public class Exercise {
        /**
         * Shows a not-available toast with the exercise-and-roll text instead of opening a screen.
         */
        public void start(Activity activity, String conidEx) {
            atws.shared.ui.component.Toasts.showNotAvailable(activity, atws.app.R.string.EXERCISE_ROLL);
        }
    }
}
