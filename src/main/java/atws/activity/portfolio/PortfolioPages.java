/*
 * Defines the portfolio tabs. Each constant chooses the fragment to create, its title and
 * description, whether the current feature set enables it, and optional fragment arguments and
 * settings menu items. Static helpers merge the tab order saved in user persistent storage with
 * the full constant list, then filter by system enablement and the saved visible flag; pageEnabled
 * and userEnabled both go through that pipeline. Only POSITIONS adds menu items, and only for
 * hosts implementing PortfolioConfigActions, whose default methods flip settings, resubscribe
 * totals and refresh the view. Each constant also holds a count string that callers set and read.
 */
package atws.activity.portfolio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import atws.activity.base.BaseActivity;
import atws.activity.base.SharedBaseFragment;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.exercise.OptionExerciseListFragment;
import atws.activity.partitions.PartitionedPortfolioFragment;
import atws.activity.webdrv.restapiwebapp.balances.BalancesWebAppFragment;
import atws.activity.webdrv.restapiwebapp.lens.fin.FinLensContainerFragment;
import atws.activity.webdrv.restapiwebapp.lens.fin.FinLensWebAppFragment;
import atws.activity.webdrv.restapiwebapp.lens.impact.ImpLensContainerFragment;
import atws.activity.webdrv.restapiwebapp.lens.impact.ImpLensWebAppFragment;
import atws.app.R;
import atws.impact.portfolio.ImpactPartitionedPortfolioFragment;
import atws.impact.portfolio.ImpactPortfolioFragment;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.table.TableColumnsModel;
import atws.shared.util.BaseUIUtil;

import account.Account;

import resources.StringResources;

import c6.ComboPositions;

import configmenu.ConfigMenuUtils;

import control.AppContext;
import control.AppFeatures;
import control.AppType;

import activity.ActivityTracker;

import text.StringUtils;

import portfolio.PortfolioManager;

import utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ob.SettingsClient;
import ob.SettingsMessage;

import t5.SettingsCallback;

import uportfolio.UPortfolioType;

public enum PortfolioPages {

    /**
     * Main positions tab: always system enabled, and its visibility and position cannot be changed
     * by the user.
     */
    POSITIONS(PortfolioPageNames.POSITIONS) {
        @Override
        public List<PageConfigContext<?>> configItemsList(BaseActivity baseActivity, PortfolioConfigHost configHost) {
            // The base implementation returns a new empty ArrayList on each call, so appending
            // here affects only this call's result.
            List<PageConfigContext<?>> res = super.configItemsList(baseActivity, configHost);
            // A host implementing only the marker interface gets an empty menu, because every item
            // here needs the actions from PortfolioConfigActions.
            if (configHost instanceof PortfolioConfigActions) {
                PortfolioConfigActions configActionsHost = (PortfolioConfigActions) configHost;
                // An action item, not a switch, so it carries no boolean state and passes null in
                // that slot.
                res.add(new PageConfigContext<>(
                        StringResources.getString(R.string.MANAGE_COLUMNS),
                        PageConfigContext.PageConfigType.ACTION,
                        () -> configActionsHost.openColumnsChooser(baseActivity),
                        null,
                        "EditColumns",
                        R.drawable.ic_manage_columns
                ));
                // Shared menu items go after the column entry and before the separator that opens
                // the switch group.
                ConfigMenuUtils.addCommonItems(baseActivity, res);
                // Compact full-width separators at the top and bottom frame the group of switches
                // added between them.
                PageConfigContext<Boolean> topSeparator = new PageConfigContext<>(PageConfigContext.PageConfigType.SEPARATOR);
                topSeparator.setFullWidth(true);
                topSeparator.setCompact(true);
                res.add(topSeparator);
                Account account = AppContext.instance().account();
                // The FX portfolio switch appears only when an account is present and allows it.
                // Its title depends on whether the full virtual portfolio feature is on.
                if (account != null && account.fxPortfolioAllowed()) {
                    String title = StringResources.getString(
                            AppFeatures.fullVirtualPortfolio() ? R.string.VIRTUAL_PORTFOLIO : R.string.VIRTUAL_FX_PORTFOLIO);
                    res.add(new PageConfigContext<>(
                            title,
                            PageConfigContext.PageConfigType.SWITCH,
                            configActionsHost::toggleFxPortfolio,
                            AppSettings.instance.isFxPortfolio(),
                            "EnableFxPortfolio")
                    );
                }
                // The order of these calls sets the order of the switches in the menu. Some
                // helpers add nothing when their feature or storage check fails.
                setupComboPositionsConfigItem(res, configActionsHost, baseActivity);
                setupCashRowsConfigItem(res, configActionsHost);
                setupShowZeroPositionConfigItem(res, configActionsHost);
                setupShowPositionValuesInBaseCurrency(res, configActionsHost, baseActivity);
                PageConfigContext<Boolean> bottomSeparator = new PageConfigContext<>(PageConfigContext.PageConfigType.SEPARATOR);
                bottomSeparator.setFullWidth(true);
                bottomSeparator.setCompact(true);
                res.add(bottomSeparator);
            }
            return res;
        }

        private void setupCashRowsConfigItem(List<PageConfigContext<?>> res, PortfolioConfigActions configActionsHost) {
            // Offered only to full accounts, and it needs user storage both to read the current
            // flag and to flip it.
            if (ActivityTracker.instance().isFullAccount()) {
                UserPersistentStorage p = UserPersistentStorage.getInstance();
                if (p != null) {
                    // Flips the stored flag, then applyChange(true) resubscribes totals and
                    // refreshes the view.
                    Runnable action = () -> {
                        p.setDisplayCashRows(!p.isDisplayCashRows());
                        configActionsHost.applyChange(true);
                    };
                    res.add(new PageConfigContext<>(
                            StringResources.getString(R.string.CASH_BALANCES),
                            PageConfigContext.PageConfigType.SWITCH,
                            action,
                            p.isDisplayCashRows(),
                            "DisplayCashRows")
                    );
                } else {
                    // Without storage the item is omitted and the menu is built without it.
                    AppLogger.log("UserPersistentStorage is null even though paid user is logged in, cannot create 'Show Cash Balance' config item.");
                }
            }
        }

        private void setupComboPositionsConfigItem(List<PageConfigContext<?>> res, PortfolioConfigActions configActionsHost,
                                                   Activity activity) {
            // Added only when combo positions are supported.
            if (ComboPositions.supported()) {
                Runnable action = () -> {
                    // The local setting is flipped first, and the new value is then sent to the
                    // server under key "c". The success handler does nothing further.
                    AppSettings.instance.setComboPositionsEnabled(!AppSettings.instance.isComboPositionsEnabled());
                    SettingsMessage req = new SettingsMessage();
                    req.putBoolean("c", AppSettings.instance.isComboPositionsEnabled());
                    SettingsClient.send(req, new SettingsCallback(req, "setupComboPosEnable") {
                        @Override
                        public Activity activity() {
                            return activity;
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                    // Refreshes without resubscribing totals, and runs right after the send rather
                    // than after the server replies.
                    configActionsHost.applyChange(false);
                };
                res.add(new PageConfigContext<>(
                        StringResources.getString(R.string.GROUP_COMBO_LEGS),
                        PageConfigContext.PageConfigType.SWITCH,
                        action,
                        AppSettings.instance.isComboPositionsEnabled(),
                        "DisplayComboPositions"
                ));
            }
        }

        // Added unconditionally. Toggling flips the app setting and resubscribes totals, since
        // applyChange is called with true.
        private void setupShowZeroPositionConfigItem(List<PageConfigContext<?>> res, PortfolioConfigActions configActionsHost) {
            Runnable action = () -> {
                AppSettings.instance.setPortfolioShowZeroPositions(!AppSettings.instance.isPortfolioShowZeroPositions());
                configActionsHost.applyChange(true);
            };
            res.add(new PageConfigContext<>(
                    StringResources.getString(R.string.ZERO_POSITIONS),
                    PageConfigContext.PageConfigType.SWITCH,
                    action,
                    AppSettings.instance.isPortfolioShowZeroPositions(),
                    "ShowZeroPositions")
            );
        }

        private void setupShowPositionValuesInBaseCurrency(List<PageConfigContext<?>> res, PortfolioConfigActions configActionsHost,
                                                           Activity activity) {
            // The base currency switch is shown only when the feature allows position values in
            // base currency.
            if (AppContext.instance().features().positionValuesInBaseCurrencyAllowed()) {
                Runnable action = () -> {
                    // The request goes out with "b" when turning on and "c" when turning off,
                    // based on the current local value, which is saved once the server accepts.
                    boolean show = !AppSettings.instance.isShowPositionValueInBaseCurrency();
                    SettingsMessage req = new SettingsMessage();
                    req.putString("ipv", show ? "b" : "c");
                    SettingsClient.send(req, new SettingsCallback(req, "setupShowPositionValuesInBaseCurrency") {
                        @Override
                        public void onSuccess() {
                            // On success the flag is saved, totals are resubscribed and the view
                            // is refreshed. The portfolio is then marked as not loaded before
                            // reloadPortfolio is called.
                            AppSettings.instance.setShowPositionValueInBaseCurrency(show);
                            configActionsHost.applyChange(true);
                            AppContext.instance().setPortfolioLoaded(false);
                            AppContext.instance().reloadPortfolio();
                        }

                        @Override
                        public Activity activity() {
                            return activity;
                        }
                    });
                };

                // A help action, passed to the item alongside the toggle, that shows an info
                // dialog describing the setting.
                Runnable helpAction = () -> {
                    BaseUIUtil.createInfoDialog(
                            activity,
                            R.string.SHOW_POSITION_VALUE_IN_BASE_CURRENCY_INFO_,
                            null
                    ).show();
                };

                ra.BaseCurrency baseCurrency = ra.BaseCurrency.instance;
                // Names the actual base currency code when one is known, and otherwise uses a
                // generic base currency title.
                String title = baseCurrency.hasCurrency() ?
                        StringResources.formatString(R.string.DISPLAY_POSITIONS_IN_CURRENCY, baseCurrency.currency())
                        : StringResources.getString(R.string.DISPLAY_POSITIONS_IN_BASE_CURRENCY);

                // This constructor takes the help action as an extra final argument, unlike the
                // other switches.
                PageConfigContext<Boolean> context = new PageConfigContext<>(
                        title,
                        PageConfigContext.PageConfigType.SWITCH,
                        action,
                        AppSettings.instance.isShowPositionValueInBaseCurrency(),
                        "ShowPositionValuesInBaseCurrency",
                        helpAction
                );
                res.add(context);
            }
        }

        @Override
        public SharedBaseFragment<?> createFragmentInstance() {
            AppType appType = AppType.currentApp();
            // The app type picks the ATWS or impact fragment family, and the partitioned variant
            // is used in either family when partitioned portfolio is enabled.
            boolean shouldGroup = AppContext.instance().features().partitionedPortfolioEnabled();
            if (appType == AppType.ATWS) {
                if (shouldGroup) {
                    return new PartitionedPortfolioFragment();
                } else {
                    return new PortfolioFragment();
                }
            } else {
                if (shouldGroup) {
                    return new ImpactPartitionedPortfolioFragment();
                } else {
                    return new ImpactPortfolioFragment();
                }
            }
        }

        @Override
        public String contentDescription() {
            return StringResources.getString(R.string.PORTFOLIO);
        }

        @Override
        public String title() {
            // In performance mode the tab is titled Performance instead of Positions.
            return StringResources.getString(
                    AppFeatures.performanceMode() ? R.string.PERFORMANCE : R.string.POSITIONS);
        }

        @Override
        public boolean systemEnabled() {
            return true;
        }

        @Override
        public boolean visibilityCanBeChanged() {
            return false;
        }

        @Override
        public boolean positionCanBeChanged() {
            return false;
        }

        @Override
        public Bundle fragmentArguments() {
            return null;
        }
    },

    /**
     * Option exercise list tab. Its visibility is fixed, but it can still be moved because
     * positionCanBeChanged keeps its default of true.
     */
    OPTIONS(PortfolioPageNames.OPTIONS) {
        @Override
        public SharedBaseFragment<?> createFragmentInstance() {
            return new OptionExerciseListFragment();
        }

        @Override
        public String contentDescription() {
            return StringResources.getString(R.string.OPTIONS);
        }

        @Override
        public String title() {
            return StringResources.getString(R.string.OPTIONS);
        }

        @Override
        public boolean visibilityCanBeChanged() {
            return false;
        }

        @Override
        public boolean systemEnabled() {
            AppFeatures af = AppContext.instance().features();
            // Both enablement and listing in manage tabs depend on option exercise being enabled.
            return af.optionExerciseEnabled();
        }

        @Override
        public boolean shouldShowInManageTabs() {
            AppFeatures af = AppContext.instance().features();
            return af.optionExerciseEnabled();
        }

        @Override
        public Bundle fragmentArguments() {
            return null;
        }
    },

    BALANCES(PortfolioPageNames.BALANCES) {
        @Override
        public SharedBaseFragment<?> createFragmentInstance() {
            return new BalancesWebAppFragment();
        }

        @Override
        public String contentDescription() {
            return StringResources.getString(R.string.BALANCES_TAB_DESCRIPTION);
        }

        @Override
        public String title() {
            return StringResources.getString(R.string.BALANCES_TAB_TITLE);
        }

        @Override
        public boolean visibilityCanBeChanged() {
            return false;
        }

        // The only page that asks to be unsubscribed when the portfolio switches.
        @Override
        public boolean unsubscribeOnPortfolioSwitch() {
            return true;
        }

        @Override
        public boolean systemEnabled() {
            // Balances exist only in the ATWS app.
            return (AppType.currentApp() == AppType.ATWS);
        }

        @Override
        public Bundle fragmentArguments() {
            return null;
        }
    },

    ORDERS(PortfolioPageNames.ORDERS) {
        @Override
        public SharedBaseFragment<?> createFragmentInstance() {
            return new PortfolioOrdersFragment();
        }

        @Override
        public String contentDescription() {
            return StringResources.getString(R.string.ORDERS);
        }

        @Override
        public String title() {
            return StringResources.getString(R.string.ORDERS);
        }

        @Override
        public boolean visibilityCanBeChanged() {
            return false;
        }

        @Override
        public boolean systemEnabled() {
            // Orders are shown only in the ATWS app.
            return (AppType.currentApp() == AppType.ATWS);
        }

        @Override
        public Bundle fragmentArguments() {
            return null;
        }
    },

    IMPACT_LENS(PortfolioPageNames.IMPACT_LENS) {
        @Override
        public SharedBaseFragment<?> createFragmentInstance() {
            // ATWS wraps the lens in a container fragment, while other apps show the web app
            // fragment directly.
            if (AppType.currentApp() == AppType.ATWS) {
                return new ImpLensContainerFragment();
            } else {
                return new ImpLensWebAppFragment<>();
            }
        }

        @Override
        public String contentDescription() {
            return StringResources.getString(R.string.IMPACT_LENS);
        }

        @Override
        public String title() {
            return StringResources.getString(R.string.IMPACT_LENS);
        }

        @Override
        public boolean systemEnabled() {
            AppFeatures af = AppContext.instance().features();
            // Enabled when impact lens is on, unless performance mode and fin lens are both on.
            // For example, with both lenses enabled this returns true when performance mode is off
            // and false when it is on.
            return af.impactLensEnabled() && !(AppFeatures.performanceMode() && af.finLensEnabled());
        }

        @Override
        public Bundle fragmentArguments() {
            Bundle b = new Bundle();
            // Turns off the account chooser inside the lens fragment.
            b.putBoolean("atws.account.chooser_enabled", false);
            return b;
        }
    },

    FIN_LENS(PortfolioPageNames.FIN_LENS) {
        @Override
        public SharedBaseFragment<?> createFragmentInstance() {
            if (AppType.currentApp() == AppType.ATWS) {
                return new FinLensContainerFragment();
            } else {
                return new FinLensWebAppFragment();
            }
        }

        @Override
        public String contentDescription() {
            return StringResources.getString(R.string.FIN_LENS);
        }

        @Override
        public String title() {
            return StringResources.getString(R.string.FIN_LENS);
        }

        @Override
        public boolean systemEnabled() {
            AppFeatures af = AppContext.instance().features();
            // Fin lens is offered only outside performance mode. With performance mode on, neither
            // lens tab is enabled when fin lens is on.
            return !AppFeatures.performanceMode() && af.finLensEnabled();
        }

        @Override
        public Bundle fragmentArguments() {
            Bundle b = new Bundle();
            b.putBoolean("atws.account.chooser_enabled", false);
            return b;
        }
    };

    /**
     * The symbol from the page name is the identity used by bySymbol and by the saved tab order.
     */
    private final String m_symbol;

    /**
     * Null until count(String) is called. It is held only in memory on the constant, shared by
     * every user of that constant.
     */
    private String m_count = null;

    PortfolioPages(PortfolioPageNames pageName) {
        m_symbol = pageName.symbol();
    }

    public static Stream<Pair<PortfolioPages, Boolean>> itemsForManageTabs() {
        // Keeps the saved order and hidden entries, filtering only on shouldShowInManageTabs, so
        // hidden tabs can still be listed.
        return userOrderedPages().filter(p -> p.first.shouldShowInManageTabs());
    }

    public static PortfolioPages byPageName(PortfolioPageNames pageName) {
        return bySymbol(pageName.symbol());
    }

    public static PortfolioPages bySymbol(String symbol) {
        // Linear scan over the constants. It returns null when no symbol matches, for example a
        // saved symbol that no longer names a page.
        return Arrays.stream(values()).filter(value -> StringUtils.areEqual(value.m_symbol, symbol)).findFirst()
                .orElse(null);
    }

    public static boolean pageEnabled(PortfolioPages page) {
        // True only if the page is system enabled and not marked hidden in the saved order.
        return userOrderedSystemEnabledPages().anyMatch(pg -> pg == page);
    }

    public static boolean showPortfolioWidget() {
        AppFeatures af = AppContext.instance().features();
        // The widget is shown only in the IMPACT app, and only when at least one lens feature is
        // on.
        return AppType.currentApp() == AppType.IMPACT &&
                (af.impactLensEnabled() || af.finLensEnabled());
    }

    public static Stream<PortfolioPages> systemEnabledPages() {
        return Arrays.stream(values()).filter(PortfolioPages::systemEnabled);
    }

    public static Stream<Pair<PortfolioPages, Boolean>> userOrderedPages() {
        UserPersistentStorage p = UserPersistentStorage.getInstance();
        // The order stream is fetched again below rather than reused, since a stream can be
        // consumed only once.
        if (p != null && p.portfolioPagesOrder().findAny().isPresent()) {
            // Saved entries become constant and visibility pairs. Unknown symbols are dropped,
            // while duplicate symbols are kept as separate entries.
            List<Pair<PortfolioPages, Boolean>> pinnedTabs =
                    p.portfolioPagesOrder()
                            .map(it -> new Pair<>(bySymbol(it.first), it.second))
                            .filter(it -> it.first != null)
                            .collect(Collectors.toList());

            List<PortfolioPages> pinnedTabsWithoutUnpinned =
                    pinnedTabs.stream().map(it -> it.first).collect(Collectors.toList());

            // Constants missing from the saved order, each defaulting to visible.
            List<Pair<PortfolioPages, Boolean>> unpinnedTabs =
                    Arrays.stream(values())
                            .filter(it -> !pinnedTabsWithoutUnpinned.contains(it))
                            .map(it -> new Pair<>(it, true))
                            .collect(Collectors.toList());

            // Pages missing from the stored order are inserted visible right after the first
            // stored page, or first when no stored page is known. For example, stored [ORDERS,
            // POSITIONS hidden] becomes ORDERS, OPTIONS, BALANCES, IMPACT_LENS, FIN_LENS, POSITIONS
            // hidden.
            if (!unpinnedTabs.isEmpty()) {
                pinnedTabs.addAll(Math.min(1, pinnedTabs.size()), unpinnedTabs);
            }

            return pinnedTabs.stream();
        }
        // With no storage or an empty saved order, all pages appear in declaration order and all
        // are visible.
        return Arrays.stream(values()).map(it -> new Pair<>(it, true));
    }

    public static Stream<PortfolioPages> userOrderedSystemEnabledPages() {
        // Keeps pages that are system enabled and that the user has not hidden, in user order.
        return userOrderedPages()
                .filter(p -> p.first.systemEnabled())
                .filter(p -> p.second)
                .map(p -> p.first);
    }

    public long itemId() {
        // The identity hash of the enum constant. It is unique within a run but can differ between
        // process runs.
        return hashCode();
    }

    public String symbol() {
        return m_symbol;
    }

    public boolean userEnabled() {
        // The same check as pageEnabled(this).
        return userOrderedSystemEnabledPages().anyMatch(z -> z == this);
    }

    public void count(String count) {
        m_count = count;
    }

    public String count() {
        return m_count;
    }

    public boolean visibilityCanBeChanged() {
        return true;
    }

    public boolean positionCanBeChanged() {
        return true;
    }

    public boolean shouldShowInManageTabs() {
        // By default a page is listed in manage tabs exactly when it is system enabled.
        return systemEnabled();
    }

    public boolean unsubscribeOnPortfolioSwitch() {
        return false;
    }

    public abstract SharedBaseFragment<?> createFragmentInstance();

    public abstract String contentDescription();

    public abstract String title();

    public abstract boolean systemEnabled();

    public abstract Bundle fragmentArguments();

    /**
     * @return descriptor used for the "new" badge if any, null otherwise
     */
    public String newIntroDescriptor() {
        // No constant overrides this, so hasNewBadge returns false for every page and
        // markNewBadgeAsShown does nothing.
        return null;
    }

    public final boolean hasNewBadge() {
        // The descriptor is requested twice, so an override must return the same value on each
        // call.
        return newIntroDescriptor() != null
                && atws.shared.app.AppContext.instance().newFeatureTracker().isNew(newIntroDescriptor());
    }

    public final void markNewBadgeAsShown() {
        if (newIntroDescriptor() != null) {
            atws.shared.app.AppContext.instance().newFeatureTracker().markShown(newIntroDescriptor());
        }
    }

    public List<PageConfigContext<?>> configItemsList(BaseActivity baseActivity, PortfolioConfigHost configHost) {
        return new ArrayList<>();
    }

    /**
     * Marker type for any host of the page menu; only hosts that also implement
     * PortfolioConfigActions receive menu items.
     */
    public interface PortfolioConfigHost {
    }

    public interface PortfolioConfigActions extends PortfolioConfigHost {
        void refreshView();

        /**
         * Resubscribes portfolio totals data if resubscribe is true, then refreshes the view.
         */
        default void applyChange(boolean resubscribe) {
            if (resubscribe) {
                PortfolioTotalsManager.INSTANCE.resubscribeDataIfNeeded();
            }
            refreshView();
        }

        default void toggleFxPortfolio() {
            // Flips the setting, resubscribes totals, tells the host the current portfolio type,
            // and then refreshes the portfolio manager, in that order.
            AppSettings.instance.setFxPortfolio(!AppSettings.instance.isFxPortfolio());
            PortfolioTotalsManager.INSTANCE.resubscribeDataIfNeeded();
            onPortfolioTypeChanged(atws.shared.app.AppContext.currentPortfolioType());
            PortfolioManager.instance().refresh();
        }

        default void openColumnsChooser(Activity baseActivity) {
            // Starts the column chooser for a result, using the column model supplied by the host.
            WebAppColumnsChooserActivity.startActivityForResult(
                    baseActivity,
                    getColumnModel());
        }

        /**
         * Supplies the columns the chooser edits.
         */
        TableColumnsModel getColumnModel();

        void onPortfolioTypeChanged(UPortfolioType type);
    }
}
