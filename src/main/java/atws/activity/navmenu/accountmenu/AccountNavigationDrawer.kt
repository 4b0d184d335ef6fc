/*
 * Builds the account side menu shown in a drawer and keeps selected entries current while the
 * screen is started. createNavMenuItems turns the keyed entries from NavMenuItems.itemsMap into an
 * ordered item list and keeps references to the few items that later events refresh. onStart
 * registers for account and partition changes, and it subscribes to portfolio totals only if the
 * drawer is already open. onStop removes all three, and the drawer listener adds or removes the
 * totals subscription as the drawer opens or closes. Items that depend on SSO links are added only
 * once a matching link is cached; otherwise a LinksListener requests the links.
 */
package atws.activity.navmenu.accountmenu

import account.Account
import account.AccountListener
import android.app.Activity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.navmenu.AccountSummaryNavItem
import app.navmenu.NavMenuItems
import app.uar.UarDataManager
import atws.activity.base.BaseActivity
import atws.activity.navmenu.NavMenuItem
import atws.activity.navmenu.NavMenuItemData
import atws.activity.navmenu.NavigationDrawer
import atws.activity.portfolio.PortfolioTotalsManager
import atws.app.R
import atws.shared.app.BaseTwsPlatform
import control.AppContext
import control.LinkRegistry
import links.LinksDescriptor
import portfolio.Partition
import portfolio.PartitionAllocationDataAdapter
import portfolio.PartitionListener
import portfolio.PortfolioAccount
import portfolio.PortfolioManager

class AccountNavigationDrawer(drawerView: View, activity: BaseActivity<*>) : NavigationDrawer(drawerView, activity), PortfolioTotalsManager.PortfolioTotalsListener, PartitionListener {

    /**
     * Passes forceUpdate so that every account notification refreshes the items, even when the
     * account equals the one already stored.
     */
    private val accountListener = AccountListener { account -> updateAccount(account, true) }
    /**
     * These references are set by createNavMenuItems and are null when the item was left out of
     * the last build, so refresh calls skip it.
     */
    private var actionButtonsItem: NavMenuItem? = null
    private var accountSelectorItem: NavMenuItem? = null
    private var transactionsItem: NavMenuItem? = null
    private var alertsItem: NavMenuItem? = null
    private var accountSummaryItem: AccountSummaryNavItem? = null

    /**
     * Holds the last account applied; updateAccount compares against it to skip redundant
     * refreshes.
     */
    private var account: Account? = null

    init {
        // Registering here makes the totals subscription follow drawer open and close events from
        // construction onward.
        registerDrawerListener()
    }

    override fun onStop() {
        super.onStop()
        AppContext.instance().removeAccountListener(accountListener)
        PortfolioTotalsManager.INSTANCE.removeListener(this)
        PortfolioManager.instance().removePartitionListener(this)
    }

    override fun onStart() {
        super.onStart()
        AppContext.instance().addAccountListener(accountListener)
        // A drawer that is closed at start gets its totals subscription later from onDrawerOpened,
        // so no totals updates arrive while it stays closed.
        if (drawerLayout().isDrawerVisible(GravityCompat.START)) {
            PortfolioTotalsManager.INSTANCE.addListener(this, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS)
        }
        PortfolioManager.instance().addPartitionListener(this)
        // There is no forceUpdate here, so the items are refreshed only if the current account
        // differs from the stored one.
        updateAccount(AppContext.instance().currentAccount())
    }

    override fun onVisibilityChanged2(isVisible: Boolean) {
        // The super<> qualifier selects the PortfolioTotalsListener implementation.
        super<PortfolioTotalsManager.PortfolioTotalsListener>.onVisibilityChanged2(isVisible)
        // The toolbars and menu items are only touched on the UI thread.
        activity.runOnUiThread {
            updateToolbars()
            accountSummaryItem?.let { refreshMenuItem(it) }
        }
    }

    // Adds the item when its link is already cached; otherwise requests the links and refreshes once they arrive.
    // With restrictAvailable set, any available link of the type is enough.
    fun MutableList<NavMenuItem>.addLinkedItem(candidate: NavMenuItem, descriptor: LinksDescriptor, restrictAvailable: Boolean = false) {
        val type = descriptor.linkType()
        val id = descriptor.linkId()
        val typeKey = type.linkType()
        // Links are grouped by type key; null means nothing is cached yet for this type.
        val links = LinkRegistry.instance().links()[typeKey]
        if (links == null) {
            // The candidate is left out of this build, and the listener calls updateToolbars once
            // the fetched links contain a match.
            UarDataManager.instance.getOrRequestLinks(typeKey, LinksListener(typeKey, restrictAvailable, id, this@AccountNavigationDrawer))
        } else {
            // && binds tighter than ||. For example, with restrictAvailable true and one available
            // link, the item is added whatever its id; otherwise a link whose key equals id is
            // needed, and null keys are ignored.
            val isContains = (restrictAvailable && links.any { it.isAvailable() })
                    || links.mapNotNull { it.key }.contains(id)
            if (isContains) {
                add(candidate)
            }
        }
    }

    fun registerDrawerListener() {
        addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
                PortfolioTotalsManager.INSTANCE.addListener(this@AccountNavigationDrawer, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS)
            }

            override fun onDrawerClosed(drawerView: View) {
                PortfolioTotalsManager.INSTANCE.removeListener(this@AccountNavigationDrawer)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    fun notifyPartitionOnUiThread(p: Partition) {
        activity.runOnUiThread {
            // Partition updates only matter while the summary item exists, which is only after a
            // build that ran while totals were visible.
            accountSummaryItem?.let { item ->
                item.updatePartition(p)
                notifyMenuItemChanged(item, Unit)
            }
        }
    }

    fun updateAccount(account: Account?, forceUpdate: Boolean = false) {
        // With forceUpdate false and an equal account, nothing happens; a different account is
        // stored first and then drives the refreshes below.
        if (forceUpdate || this.account != account) {
            this.account = account
            updateToolbars()
            actionButtonsItem?.let { refreshMenuItem(it) }
            accountSelectorItem?.let { refreshMenuItem(it) }
        }
    }

    override fun onAccountsRefresh(accountSummary: PortfolioAccount.AccountSummary?) {
        // Totals refreshes redraw the transactions and alerts items.
        BaseTwsPlatform.runOnUiThread {
            transactionsItem?.let { refreshMenuItem(it) }
            alertsItem?.let { refreshMenuItem(it) }
        }
    }

    override fun updateToolbars() {
        super.updateToolbars()
        (activity as? BaseActivity<*>)?.let {
            for (toolbar in it.twsToolbars) {
                BaseActivity.updateToolbarNavigationView(it)
            }
        }
    }

    override fun onPartitionChanged2(p: Partition) {
        // The super<> qualifier selects the PortfolioTotalsListener implementation before the
        // partition is forwarded to the summary item.
        super<PortfolioTotalsManager.PortfolioTotalsListener>.onPartitionChanged2(p)
        notifyPartitionOnUiThread(p)
    }

    override fun createNavMenuItems(activity: Activity?, isAutomatic: Boolean): List<NavMenuItem> {
        val result = ArrayList<NavMenuItem>()
        // A null activity returns an empty list and leaves the stored item references unchanged.
        if (activity == null) {
            return ArrayList<NavMenuItem>()
        }
        val items = NavMenuItems.itemsMap(activity, isAutomatic)

        val accountSelector = items["ACCOUNT_SELECTOR"]
        // Assigning null when the entry is absent clears a reference from an earlier build.
        accountSelectorItem = if (accountSelector != null) {
            NavMenuItemData(NavMenuItem.Type.ACCOUNT_SELECTOR, accountSelector).also { result.add(it) }
        } else {
            null
        }

        if (items["NAV_MENU_DEPRECATION_BANNER"] != null) {
            result.add(NavMenuItemData(NavMenuItem.Type.NAV_MENU_DEPRECATION_BANNER, null))
        }

        // The summary appears only while totals are visible, and one AccountSummaryNavItem
        // instance is reused across rebuilds, so partition updates keep reaching the shown item.
        if (PortfolioTotalsManager.INSTANCE.isVisible.get() && items["ACCOUNT_SUMMARY"] != null) {
            if (accountSummaryItem == null) {
                accountSummaryItem = AccountSummaryNavItem()
            }
            result.add(accountSummaryItem!!)
        }
        items["ALL_BALANCES"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ALL_BALANCES, it)) }
        items["SESSION_PAUSED"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.SESSION_PAUSED, it)) }
        items["DEPOSIT_FUNDS"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_TOP_ACTION_BUTTON, it)) }

        // The action-buttons item is added in every build, so its reference is always refreshed.
        val actionButtons = NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_ACTION_BUTTONS, null)
        actionButtonsItem = actionButtons
        result.add(actionButtons)

        val whatIsNewAction = items["WHAT_IS_NEW"]
        // A divider takes the place of the what's-new entry when it is absent.
        if (whatIsNewAction != null) {
            result.add(NavMenuItemData(NavMenuItem.Type.WHAT_IS_NEW, whatIsNewAction))
        } else {
            result.add(NavMenuItemData(NavMenuItem.Type.DIVIDER, null))
        }
        items["PENDING_PORTAL_TASKS"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }
        items["CONFIG"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }

        val transactions = items["TRANSACTIONS"]
        // This reference, and the one for alerts, is what onAccountsRefresh refreshes.
        transactionsItem = if (transactions != null) {
            NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, transactions).also { result.add(it) }
        } else {
            null
        }

        val alerts = items["ALERTS"]
        alertsItem = if (alerts != null) {
            NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, alerts).also { result.add(it) }
        } else {
            null
        }

        items["CRYPTO_PLUS"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }
        items["MESSAGE_CENTER"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }
        items["ACCOUNT_MENU_TWO_FACTOR"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }
        items["LORVAVIA_DEBIT_CARDS"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }

        val pstd = items["STATEMENTS_AND_TAX"]
        if (pstd != null) {
            val data = NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, pstd)
            // With restrictAvailable true, any available statements link is enough, whatever its
            // id.
            result.addLinkedItem(data, LinksDescriptor.STATEMENTS_AND_TAX, restrictAvailable = true)
        }

        val transferPositions = items["TRANSFER_POSITIONS"]
        if (transferPositions != null) {
            val data = NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, transferPositions)
            // This needs a cached link whose key equals the descriptor's id.
            result.addLinkedItem(data, LinksDescriptor.TRANSFER_POSITIONS)
        }
        items["HELP_AND_FEEDBACK"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, it)) }
        items["FRIEND_REFERRAL"]?.let { result.add(NavMenuItemData(NavMenuItem.Type.FRIEND_REFERRAL, it)) }

        // Custom items go after the built-in entries and before the footer.
        addCustomItems(result)
        // Only the presence of the LOG_OUT entry is checked; it adds the spacing and footer rows.
        if (items["LOG_OUT"] != null) {
            result.add(NavMenuItemData(NavMenuItem.Type.SPACING, null))
            result.add(NavMenuItemData(NavMenuItem.Type.FOOTER, null))
        }
        return result
    }

    override fun getLayoutResId(): Int = R.layout.drawer_layout

    override fun onLoad() {
    }

    override fun onUnload() {
    }

    override fun onReset() {
    }
}
