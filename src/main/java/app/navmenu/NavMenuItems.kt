/*
 * Builds the navigation menus' items, each keyed by a string id, and returns them in a
 * linkedMapOf, so the menu order is the order of the puts. buildItemMap makes the main screen's
 * pages and the settings and search entries. itemsMap starts from those and appends the account
 * menu's entries, and title searches that larger map. Each item is driven by a fragment class, an
 * intent, a link descriptor or, for search, a fallback Runnable. Every call builds fresh items and
 * keeps no state between calls.
 */
package app.navmenu

import android.content.Context
import android.content.Intent
import activity.ActivityTracker
import app.attrs.AppClient
import atws.activity.homepage.HomepageFragment
import atws.activity.liveorders.OrdersTradesFragment
import atws.activity.navmenu.NavMenuItem2
import atws.activity.portfolio.PortfolioContainerFragment
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment
import atws.app.R
import atws.shared.ui.component.Toasts
import atws.shared.util.IntentUtils
import control.AppContext
import links.LinksDescriptor
import resources.StringResources

/**
 * The items of the navigation menus, by id: the main screen's pages and the screens the app has.
 */
object NavMenuItems {
    /**
     * Each call reads AppClient and ActivityTracker anew, so two calls can give different maps
     * when their answers change in between.
     */
    fun buildItemMap(context: Context): Map<String, NavMenuItem2> {
        val map = linkedMapOf<String, NavMenuItem2>()
        // HOMEPAGE is present only when AppClient reports the homepage as available; otherwise the
        // map starts at PORTFOLIO, so callers must not assume the key exists.
        if (AppClient.getInstance().isHomepageAvailable) {
            map["HOMEPAGE"] = page(R.string.HOMEPAGE, R.drawable.nav_homepage, HomepageFragment::class.java)
        }
        map["PORTFOLIO"] = page(R.string.PORTFOLIO, R.drawable.nav_portfolio, PortfolioContainerFragment::class.java)
        map["TRADE"] = page(R.string.TRADE, R.drawable.nav_trade, TwsTradeLaunchpadFragment::class.java)
        // The twin of TRADE, shown in its slot while the launchpad is the page; the search opens
        // over the main screen.
        val search = IntentUtils.createContractSearchIntent(context)?.putExtra("no_collapse", "true")
        // When no search intent can be made, the item carries a Runnable that shows a
        // not-available toast instead; when the intent exists, the Runnable is null, so exactly
        // one of the two is set.
        map["SEARCH"] = NavMenuItem2(StringResources.getString(R.string.SEARCH_SYMBOLS), R.drawable.nav_search, null, search, null, null, null,
            if (search == null) Runnable { Toasts.showNotAvailable(context, R.string.SEARCH_SYMBOLS) } else null)
        // The fragment class is whatever ActivityTracker's rootFragment() returns at the moment
        // the map is built, not a fixed class like the other pages.
        map["QUOTES"] = page(R.string.WATCHLIST, R.drawable.nav_quotes, ActivityTracker.instance().rootFragment())
        map["ORDERS_TRADES"] = page(R.string.ORDERS_TRADES, R.drawable.nav_orders_trades, OrdersTradesFragment::class.java)
        // Like SEARCH, this opens an activity through an explicit intent carrying the
        // "no_collapse" extra, rather than a fragment class.
        map["CONFIG"] = NavMenuItem2(StringResources.getString(R.string.SETTINGS), R.drawable.ic_settings, null,
            android.content.Intent(context, atws.activity.config.SettingsActivity::class.java).putExtra("no_collapse", "true"), null, null, null, null)
        return map
    }

    /**
     * The account menu's items with the pages': the account, its summary, and what the app opens
     * for the account. The link items show where the session's links have them.
     */
    fun itemsMap(context: Context, isAutomatic: Boolean): Map<String, NavMenuItem2> {
        val map = linkedMapOf<String, NavMenuItem2>()
        // The pages go in first, so they come before the account entries in iteration order.
        map.putAll(buildItemMap(context))
        // The title is the current account's id, or null when there is no current account; the
        // item has no icon and no action.
        map["ACCOUNT_SELECTOR"] = NavMenuItem2(AppContext.instance().currentAccount()?.accountId, null, null, null, null, null, null, null)
        // It opens the same PortfolioContainerFragment, with the same title and icon, as the
        // PORTFOLIO page.
        map["ACCOUNT_SUMMARY"] = page(R.string.PORTFOLIO, R.drawable.nav_portfolio, PortfolioContainerFragment::class.java)
        map["DEPOSIT_FUNDS"] = link(R.string.DEPOSIT_FUNDS, LinksDescriptor.TRANSFER_FUNDS_DEPOSIT)
        // This entry and the next carry an Intent with no target class, marked only by a boolean
        // extra, so they are told apart by that extra rather than by what they would start.
        map["CONVERT_EXTRA"] = NavMenuItem2(StringResources.getString(R.string.CONVERT_CURRENCY), null, null, Intent().putExtra("CONVERT_EXTRA", true), null, null, null, null)
        map["CLOSE_CURRENCIES_EXPANDABLE"] = NavMenuItem2(StringResources.getString(R.string.CLOSE_CURRENCIES), null, null, Intent().putExtra("CLOSE_CURRENCIES_EXPANDABLE", true), null, null, null, null)
        // TRANSACTIONS reuses OrdersTradesFragment and the orders icon.
        map["TRANSACTIONS"] = page(R.string.TRANSACTIONS, R.drawable.nav_orders_trades, OrdersTradesFragment::class.java)
        map["STATEMENTS_AND_TAX"] = link(R.string.STATEMENTS_AND_TAX, LinksDescriptor.STATEMENTS_AND_TAX)
        map["TRANSFER_POSITIONS"] = link(R.string.TRANSFER_POSITIONS, LinksDescriptor.TRANSFER_POSITIONS)
        map["ALERTS"] = NavMenuItem2(StringResources.getString(R.string.ALERTS), null, null, Intent(context, atws.activity.alerts.AlertsListActivity::class.java).putExtra("no_collapse", "true"), null, null, null, null)
        // This is the only account entry that sets both a fragment class and an intent, the intent
        // being flagged with the NOTIFICATION extra.
        map["MESSAGE_CENTER"] = NavMenuItem2(StringResources.getString(R.string.NOTIFICATIONS), null, atws.impact.fyi.ImpactNotificationFragment::class.java, Intent().putExtra("NOTIFICATION", true), null, null, null, null)
        map["HELP_AND_FEEDBACK"] = NavMenuItem2(StringResources.getString(R.string.HELP_AND_FEEDBACK), null, null, Intent().putExtra("FEEDBACK", true), null, null, null, null)
        map["FRIEND_REFERRAL"] = NavMenuItem2(StringResources.getString(R.string.FRIEND_REFERRAL), null, null,
            atws.impact.friendreferral.ImpactFriendReferralActivity.createStartIntent(context).putExtra("no_collapse", "true"), null, null, null, null)
        // Unlike the other flag extras, LOGOUT holds a string value rather than a boolean.
        map["LOG_OUT"] = NavMenuItem2(StringResources.getString(R.string.LOG_OUT), null, null, Intent().putExtra("LOGOUT", "LOGOUT"), null, null, null, null)
        return map
    }

    /**
     * The title of the account menu's item of the link.
     */
    fun title(context: Context, link: LinksDescriptor) = itemsMap(context, false).values.firstOrNull { it.link() == link }?.title()

    /**
     * A link item has no icon, fragment or intent: only the resolved title and the link
     * descriptor.
     */
    private fun link(title: Int, link: LinksDescriptor) = NavMenuItem2(StringResources.getString(title), null, null, null, null, link, null, null)

    /**
     * The title resource is resolved through StringResources when the item is built, so the text
     * follows the strings loaded at that moment.
     */
    private fun page(title: Int, icon: Int, fragmentClass: Class<out androidx.fragment.app.Fragment>) =
        NavMenuItem2(StringResources.getString(title), icon, fragmentClass, null, null, null, null, null)
}
