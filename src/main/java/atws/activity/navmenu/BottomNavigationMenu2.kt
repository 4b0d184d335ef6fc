/*
 * Shows a bottom navigation bar whose items come from a comma-joined list of item ids kept in user
 * storage, and rebuilds it whenever that list, the active item or the available items change.
 * refreshMenuItems parses or seeds that list, picks the selected slot, swaps the TRADE/SEARCH twin
 * into one slot, rebuilds the menu only on change, then sets icons and check state and reattaches
 * the tap and long-press handlers. A tap navigates, and a long press opens the editor. A first
 * launch queues a popup after layout. Later launches may show an inline hint, counted in storage
 * up to five times and at most once per process through the shared hintShown flag.
 */
package atws.activity.navmenu

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.transition.TransitionManager

import atws.activity.base.BaseSingleFragmentActivity
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment
import atws.app.R
import atws.shared.app.AppContext
import atws.shared.persistent.AppSettings
import atws.shared.persistent.UserPersistentStorage
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes

import resources.StringResources

import com.google.android.material.bottomnavigation.BottomNavigationView

import control.AppFeatures

import kotlin.math.min

import navigation.NavigationGuard

import text.StringUtils

import utils.TwsLocalBroadcastObserver

/**
 * Bottom navigation menu [NavMenuNavigator]
 */
class BottomNavigationMenu2(contentView: View, context: AppCompatActivity) : NavMenuNavigator(context, true) {
    private val navView: BottomNavigationView = contentView.findViewById(R.id.bottomNavigation)
    private lateinit var menuItems: ArrayList<String>
    /**
     * Position in menuItems of the highlighted item, or -1 for none; menu item ids are these same
     * positions.
     */
    private var selectedIndex = -1
    /**
     * Hash of menuItems after the last rebuild, compared in refreshMenuItems to detect a changed
     * list.
     */
    private var menuHash = 0
    /**
     * Encoded ids of the items actually put into the menu at the last rebuild, which can differ
     * from the stored list.
     */
    private var currentItems: String? = null
    private var hintView: TextView? = contentView.findViewById(R.id.bottomNavigationHint)
    /**
     * Becomes true only when refreshMenuItems seeds default items, so the first-launch popup
     * replaces the inline hint.
     */
    private var hintPending: Boolean = false
    private var navItemListener: BottomNavigationView.OnNavigationItemSelectedListener? = null

    init {
        hintPending = false
        // Tapping the already selected item (other than SEARCH) asks scrollable screens to scroll
        // up; any other tap navigates. Returning false keeps the view from checking the item
        // itself, because refreshMenuItems sets the selection.
        navItemListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
            if (selectedIndex == item.itemId && menuItems[item.itemId] != "SEARCH") {
                // Scroll to top of scrollable fragments
                TwsLocalBroadcastObserver.sendBroadcast(activity, "atws.SCROLL_UP_ACTION")
            } else {
                // itemId works as an index because refreshMenuItems adds each item with its
                // position as the id.
                val id = menuItems[item.itemId]
                val map = loadItemMap(activity)
                val navItem = map[id]
                if (navItem != null) {
                    navigate(navItem)
                } else {
                    logger.err("Click on invalid bottom nav menu item: $id (menu items count=${map.size})")
                }
            }
            false
        }
        // Must run after navItemListener is assigned, since it installs that listener at the end.
        refreshMenuItems()
        // Show the hint popup after the menu view is rendered
        navView.getChildAt(0)?.post { showHintPopupIfPending() }
    }

    // Rebuilds the bottom navigation menu from the persisted item ids
    override fun refreshMenuItems() {
        val ps = UserPersistentStorage.getInstance()
        val items = ps?.bottomNavMenuIds()
        // Detached during the rebuild so that setSelectedItemId below does not fire the listener
        // and navigate.
        navView.setOnNavigationItemSelectedListener(null)
        if (items != null) {
            menuItems = parseMenuIds(items)
        } else {
            // First launch: populate the menu with the default items
            val defaultItems = defaultMenuItems(activity)
            menuItems = defaultItems
            val encodedItems = encodeMenuIds(menuItems)
            ps?.saveBottomNavMenuIds(encodedItems)
            logger.log("BottomNavMenu refreshMenuItems() firstTime=true, items: $encodedItems", true)
            hintPending = true
        }
        // The last active id wins the selection. TRADE or SEARCH also count as active while the
        // hosting fragment is the trade launchpad. An inactive id clears the selection only if it
        // held it; otherwise the previous index is kept.
        for (id in menuItems) {
            val visible = (loadItemMap(activity)[id]?.isActive(
                activity
            ) ?: false) || (id == "TRADE" || id == "SEARCH") && activity is BaseSingleFragmentActivity<*> && (activity as BaseSingleFragmentActivity<*>).fragment()?.javaClass?.name == TwsTradeLaunchpadFragment::class.java.name
            val idx = menuItems.indexOf(id)
            if (visible) {
                selectedIndex = idx
            } else if (selectedIndex == idx) {
                selectedIndex = -1
            }
        }
        // The list may have shrunk since the index was set.
        if (selectedIndex >= menuItems.size) {
            selectedIndex = -1
        }

        // Example: [PORTFOLIO, SEARCH, QUOTES] with nothing selected becomes [PORTFOLIO, TRADE,
        // QUOTES]; with index 1 selected it stays SEARCH.
        if (selectedIndex != -1 && (StringUtils.areEqual(menuItems[selectedIndex], "TRADE") || StringUtils.areEqual(menuItems[selectedIndex], "SEARCH"))) {
            // A special case of twin-fragment, display either TRADE or SEARCH tab based of menu item selection
            menuItems[selectedIndex] = "SEARCH"
        } else {
            // If none of those tabs is selected, TRADE is preferred over SEARCH fragment
            if (menuItems.contains("SEARCH")) {
                menuItems[menuItems.indexOf("SEARCH")] = "TRADE"
            }
        }

        val menuItemMap = loadItemMap(activity)
        // Rebuilds only when the ids, their availability, the hash or an empty menu show a change,
        // which keeps plain refreshes cheap.
        if (encodeMenuIds(menuItems) != currentItems || !isMenuValid(menuItemMap) || navView.getMenu().size() == 0 || menuHash != menuItems.hashCode()) {
            navView.getMenu().clear()
            val tmpItems = mutableListOf<String>()
            // Target size is the length before unknown ids are removed, so the bar keeps its item
            // count.
            val count = menuItems.size

            val allItems = allMenuItems(activity)
            var i = 0
            // Unknown ids are removed without advancing i. Example: [A, X, B] with X unknown and
            // count 3 adds A as id 0, drops X, adds B as id 1. Then i == size == 2 < 3, so one
            // missing item is appended and added as id 2.
            while (navView.getMenu().size() < count && i < menuItems.size) {
                val item = menuItems[i]
                val navSubItem = menuItemMap[item]

                if (navSubItem != null) {
                    // valid bottom nav menu item
                    tmpItems.add(item)
                    val menuItem = navView.getMenu().add(0, menuItems.indexOf(item), 0, navSubItem.title())
                    navSubItem.icon()?.let { id ->
                        menuItem.setIcon(id)
                    }
                    i++
                } else {
                    // no such item, remove
                    menuItems.remove(item)
                }

                if (i == menuItems.size && i < count) {
                    // Menu is smaller than before, populate items with new ones:
                    var added = 0
                    for (j in 0 until allItems.size) {
                        if (added >= count - i) break
                        val missingItem = allItems[j]
                        // Fill-ins skip the TRADE/SEARCH twin, so it never gains a second slot.
                        if (!menuItems.contains(missingItem) && missingItem != "TRADE" && missingItem != "SEARCH") {
                            menuItems.add(missingItem)
                            added++
                        }
                    }
                }
            }

            // Save current menu items
            menuHash = menuItems.hashCode()
            ps?.saveBottomNavMenuIds(encodeMenuIds(menuItems))
            currentItems = encodeMenuIds(tmpItems)
            logger.log("Performed refreshMenuItems(), current items: $currentItems", true)
        }

        // The selected item gets its selected icon and the others get unchecked normal icons.
        // setSelectedItemId takes the position because ids equal positions.
        if (selectedIndex != -1 && selectedIndex < navView.getMenu().size()) {
            for (position in 0 until navView.getMenu().size()) {
                val id = menuItems[position]
                val navSubItem = menuItemMap[id]
                val menuItem = navView.getMenu().getItem(position)
                if (position == selectedIndex) {
                    navSubItem?.selectedIcon()?.let {
                        menuItem.setIcon(it)
                    }
                } else {
                    menuItem.setChecked(false)
                    navSubItem?.icon()?.let {
                        menuItem.setIcon(it)
                    }
                }
            }
            navView.setSelectedItemId(selectedIndex)
        } else {
            // Non-exclusive checking lets every item be unchecked when nothing is selected.
            navView.getMenu().setGroupCheckable(0, true, false)
            for (position in 0 until navView.getMenu().size()) {
                val menuItem = navView.getMenu().getItem(position)
                menuItem.setChecked(false)
                menuItemMap[menuItems[position]]?.icon()?.let {
                    menuItem.setIcon(it)
                }
            }
        }
        navView.setOnNavigationItemSelectedListener(navItemListener)

        // Finishes any transition running on the item container so the rebuilt items show at once.
        TransitionManager.endTransitions(navView.getChildAt(0) as ViewGroup)

        // Post long-press attachment after views are laid out
        (navView.getChildAt(0) as ViewGroup?)?.let { group -> group.post { attachLongClickListeners(group) } }
        showHintIfNeeded()
    }

    /**
     * A long press on any item opens the editor. An activity that is a NavigationGuard decides
     * first whether to leave. Returning true keeps the press from also acting as a tap.
     */
    fun attachLongClickListeners(menu: ViewGroup) {
        for (i in 0 until menu.childCount) {
            menu.getChildAt(i)?.setOnLongClickListener {
                val current = activity
                if (current is NavigationGuard) {
                    current.navigateAway { openEditor() }
                } else {
                    openEditor()
                }
                true
            }
        }
    }

    fun showHintIfNeeded() {
        // When the app suppresses hints, nothing is shown or marked, so a later call can still
        // show one.
        if (AppContext.instance().isHintSuppressed()) {
            return
        }
        // While the first-launch popup is pending, or when AppFeatures.isAligned() is true, the
        // hint is marked shown so no later call in this process shows it.
        if (!hintPending && !AppFeatures.isAligned()) {
            if (!hintShown) {
                (navView.getChildAt(0) as ViewGroup?)?.let { group -> group.post { showHintOnce(group) } }
            }
        } else {
            hintShown = true
        }
    }

    private fun showHintOnce(bottomNavContainer: ViewGroup) {
        // Checked again because the call was posted and another post may have shown the hint
        // first.
        if (hintShown) return
        val ps = UserPersistentStorage.getInstance()
        val hintDisabled = ps?.isBottomNavHintDisabled() ?: false
        val hintCount = ps?.bottomNavHintCount() ?: 0
        val suppressed = AppContext.instance().isHintSuppressed()

        // Show the hint at most 5 times
        if (!hintDisabled && !suppressed && hintCount < 5) {
            hintView?.text = hintText()
            NavHintHelper.showHint(bottomNavContainer, hintView)
            hintShown = true
            // The stored count stops at 5, which makes the limit above permanent.
            ps?.saveBottomNavHintCount(min(hintCount + 1, 5))
        }
    }

    override fun onHide() {
        super.onHide()
        // Storage may have been changed elsewhere, for example by the editor, while the menu was
        // hidden.
        val currentItems = UserPersistentStorage.getInstance()?.bottomNavMenuIds()
        val newItems = encodeMenuIds(menuItems)
        if (currentItems != newItems) {
            refreshMenuItems()
        }
    }

    /**
     * The text depends on whether ORDERS_TRADES is already in the menu.
     */
    fun hintText(): CharSequence {
        return if (menuItems.contains("ORDERS_TRADES")) {
            StringResources.getString(R.string.NAVMENU_BOTTOM_HINT_ORDER)
        } else {
            StringResources.getString(R.string.NAVMENU_BOTTOM_HINT_ADD_TRANSACTIONS)
        }
    }

    fun showHintPopup(anchor: View) {
        // Clearing the stored ids makes the next refreshMenuItems treat the launch as first again
        // and set hintPending, so the popup is retried.
        if (!anchor.isAttachedToWindow || activity.isFinishing) {
            UserPersistentStorage.getInstance()?.saveBottomNavMenuIds(null)
            return
        }
        val size = Point()
        anchor.display.getRealSize(size)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val popup = PopupWindow(anchor.context, null, R.attr.popupMenuStyle)
        popup.isFocusable = true
        val view = LayoutInflater.from(anchor.context).inflate(R.layout.bottom_nav_hint_popup, null)
        // The width is the screen width minus one gap on each side.
        popup.width = size.x - StringResources.getDimension(R.dimen.general_gap) * 2
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.contentView = view
        popup.setBackgroundDrawable(AppCompatResources.getDrawable(anchor.context, R.color.rules_gray_dark))
        // With BOTTOM gravity, y is measured up from the screen bottom. Example: screen height
        // 2000, anchor top 1850 and gap 16 give y = 166, so the popup's lower edge sits 16 px
        // above the anchor.
        popup.showAtLocation(anchor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, location[0], size.y - location[1] + StringResources.getDimension(R.dimen.general_gap))
        view?.findViewById<TextView?>(R.id.message)?.let {
            it.text = hintText()
        }
    }

    private fun showHintPopupIfPending() {
        if (!hintPending) return
        showHintPopup(navView)
    }

    fun openEditor() {
        // Started for a result under RequestCodes.BOTTOM_NAV_EDITOR.
        val intent = BaseUIUtil.newIntent(activity, BottomNavigationEditorActivity::class.java)
        activity.startActivityForResult(intent, RequestCodes.BOTTOM_NAV_EDITOR)
    }

    /**
     * Returns false at the first id with no entry in itemMap and logs that id.
     */
    fun isMenuValid(itemMap: Map<String, NavMenuItem2>): Boolean {
        menuItems.forEach {
            if (!itemMap.containsKey(it)) {
                logger.log("BottomNavigationMenu is invalid because of menu item: $it", true)
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * Shared by all instances, so the inline hint shows at most once per process.
         */
        private var hintShown = false

        /**
         * Builds a fresh map on each call from one of two item sets, chosen by the legacy-menu
         * setting.
         */
        private fun loadItemMap(context: Context): Map<String, NavMenuItem2> =
            (if (AppSettings.instance.isLegacyMenuShown) NavMenuItems else app.navmenu.NavMenuItems).buildItemMap(context)

        fun addIfAvailable(map: Map<String, NavMenuItem2>, list: ArrayList<String>, item: String) {
            if (map.containsKey(item)) list.add(item)
        }

        /**
         * [menuItemsString] - encoded menu items ([encodeMenuIds] helper)
         */
        fun parseMenuIds(menuItemsString: String?): ArrayList<String> {
            val list = arrayListOf<String>()
            if (menuItemsString == null) {
                return list
            }
            for (id in menuItemsString.split(",".toRegex()).toTypedArray()) {
                list.add(id)
            }
            return list
        }

        // Default items for the first launch
        fun defaultMenuItems(context: Context): ArrayList<String> = if (loadItemMap(context).containsKey("HOMEPAGE")) {
            val ps = UserPersistentStorage.getInstance()
            val defaultNavMenuIds = ps?.defaultNavMenuIds()
            ps?.saveDefaultNavMenuIds(null)
            if (!StringUtils.isEmpty(defaultNavMenuIds) && parseMenuIds(defaultNavMenuIds).contains("ORDERS_TRADES")) {
                ps?.saveOrdersTradesInMenu(true)
                arrayListOf(
                    "HOMEPAGE",
                    "PORTFOLIO", "TRADE", "QUOTES",
                    "ORDERS_TRADES", "MARKETS"
                )
            } else {
                arrayListOf(
                    "HOMEPAGE",
                    "PORTFOLIO", "TRADE", "QUOTES",
                    "MARKETS"
                )
            }
        } else {
            arrayListOf(
                "PORTFOLIO", "ORDERS_TRADES", "TRADE",
                "QUOTES", "MARKETS"
            )
        }

        /**
         * Comma-joins the ids, and an empty list gives an empty string. Ids must not contain
         * commas to survive parseMenuIds.
         */
        fun encodeMenuIds(ids: List<String>): String {
            val encodedData = StringBuilder()
            for (i in 0 until ids.size) {
                if (i > 0) {
                    encodedData.append(",")
                }
                encodedData.append(ids[i])
            }
            return encodedData.toString()
        }

        /**
         * Lists the available ids in a fixed order; refreshMenuItems uses it as the source of
         * fill-in items.
         */
        fun allMenuItems(context: Activity): ArrayList<String> {
            val map = loadItemMap(context)
            val list = arrayListOf<String>()
            addIfAvailable(map, list, "HOMEPAGE")
            addIfAvailable(map, list, "PORTFOLIO")
            addIfAvailable(map, list, "TRADE") // or SEARCH
            addIfAvailable(map, list, "SEARCH") // or TRADE
            addIfAvailable(map, list, "QUOTES")
            addIfAvailable(map, list, "MARKETS")
            addIfAvailable(map, list, "ORDERS_TRADES")
            return list
        }
    }
}
