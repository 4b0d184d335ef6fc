package atws.activity.navmenu

/**
 * The legacy menu shows the same items as the menu.
 */
typealias NavMenuItems = app.navmenu.NavMenuItems
