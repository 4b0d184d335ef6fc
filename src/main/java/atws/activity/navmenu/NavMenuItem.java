package atws.activity.navmenu;

/**
 * A row of a navigation drawer's menu; its type tells how the drawer shows it.
 */
public interface NavMenuItem {
    /**
     * The kinds of rows, in the account menu's order.
     */
    enum Type {
        ACCOUNT_SELECTOR, NAV_MENU_DEPRECATION_BANNER, ACCOUNT_SUMMARY, ALL_BALANCES, SESSION_PAUSED, ACCOUNT_MENU_TOP_ACTION_BUTTON,
        ACCOUNT_MENU_ACTION_BUTTONS, WHAT_IS_NEW, DIVIDER, ACCOUNT_MENU_GENERAL_ITEM, FRIEND_REFERRAL, SPACING, FOOTER
    }

    Type type();
}
