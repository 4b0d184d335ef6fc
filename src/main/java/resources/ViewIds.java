/*
 * View ids read from R.id, grouped by screen: the second-factor list and ib_key_ buttons, the
 * tooltip, the crypto intro dialogs, the swap bottom sheet, then dialog buttons and an account
 * chooser container. Most fields keep the resource name. The tooltip fields are camel-cased, and
 * the swap fields also drop the resources' swap_ prefix.
 */
package resources;

import atws.app.R;

/**
 * The ids of the views the code looks up.
 */
public class ViewIds {
    public static final int second_factor_list = R.id.second_factor_list;
    public static final int tooltipTitle = R.id.tooltip_title;
    public static final int tooltipPrimaryText = R.id.tooltip_primary_text;
    public static final int tooltipButton = R.id.tooltip_button;
    public static final int ib_key_register_container = R.id.ib_key_register_container;
    public static final int ib_key_register_button = R.id.ib_key_register_button;
    public static final int ib_key_register_badge_button = R.id.ib_key_register_badge_button;
    public static final int ib_key_authenticate_button = R.id.ib_key_authenticate_button;
    public static final int ib_key_banking_button = R.id.ib_key_banking_button;
    public static final int close_button = R.id.close_button;
    public static final int account_label = R.id.account_label;
    public static final int default_header = R.id.default_header;
    public static final int intro_description = R.id.intro_description;
    public static final int add_crypto_button = R.id.add_crypto_button;
    public static final int learn_more_link = R.id.learn_more_link;
    public static final int learn_more_button = R.id.learn_more_button;
    public static final int crypto_plus_icon = R.id.crypto_plus_icon;
    public static final int plus_description = R.id.plus_description;
    /**
     * Every swap sheet resource carries a swap_ prefix, so swapIcon and swapTitle map to
     * swap_swap_icon and swap_swap_title; search the layouts for the prefixed name.
     */
    public static final int sheetTitle = R.id.swap_sheet_title;
    public static final int header = R.id.swap_header;
    public static final int sellOrderView = R.id.swap_sell_order_view;
    public static final int buyOrderView = R.id.swap_buy_order_view;
    public static final int swapIcon = R.id.swap_swap_icon;
    public static final int previewButton = R.id.swap_preview_button;
    public static final int swapTitle = R.id.swap_swap_title;
    public static final int swapDescription = R.id.swap_swap_description;
    public static final int mainAccountChooser = R.id.swap_main_account_chooser;
    public static final int oe2AccountSelector = R.id.swap_oe2_account_selector;
    public static final int accountTextPrimary = R.id.swap_account_text_primary;
    public static final int accountSeparator = R.id.swap_account_separator;
    public static final int swapLinks = R.id.swap_swap_links;
    /**
     * These three ids have no swap_ prefix, and R.id values are shared across layouts, so they
     * match views with that id in any layout.
     */
    public static final int positiveButton = R.id.positive_button;
    public static final int negativeButton = R.id.negative_button;
    public static final int accountChooserContainer = R.id.account_chooser_container;
}
