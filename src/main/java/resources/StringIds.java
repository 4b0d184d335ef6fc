package resources;

import atws.app.R;

/**
 * The ids of the strings the code names.
 */
public class StringIds {
    public static final int openFileFailed = R.string.openFileFailed;
    public static final int fileNotFound = R.string.fileNotFound;
    public static final int HELP_TEXT = R.string.HELP_TEXT;
    public static final int ACCOUNT_SETTINGS_TEXT = R.string.ACCOUNT_SETTINGS_TEXT;
    public static final int IMPACT_INVEST_TEXT = R.string.IMPACT_INVEST_TEXT;
    public static final int CRYPTO_TEXT = R.string.CRYPTO_TEXT;
    public static final int IPO_TEXT = R.string.IPO_TEXT;
    public static final int carbon_offsets_not_supported = R.string.carbon_offsets_not_supported;
    public static final int convert_tool_name = R.string.convert_tool_name;
    public static final int faq_open_failed = R.string.faq_open_failed;
    public static final int feature_not_available_format = R.string.feature_not_available_format;
    public static final int fin_lens_not_supported = R.string.fin_lens_not_supported;
    public static final int fundamentals_not_supported = R.string.fundamentals_not_supported;
    public static final int fyi_item_missing = R.string.fyi_item_missing;
    public static final int ibbot_not_allowed = R.string.ibbot_not_allowed;
    public static final int impact_lens_not_supported = R.string.impact_lens_not_supported;
    public static final int markets_not_supported = R.string.markets_not_supported;
    public static final int not_logged_in = R.string.not_logged_in;
    public static final int option_chain_not_supported = R.string.option_chain_not_supported;
    public static final int option_expiration_not_supported = R.string.option_expiration_not_supported;
    public static final int option_wizard_not_supported = R.string.option_wizard_not_supported;
    public static final int refer_not_supported = R.string.refer_not_supported;
    public static final int tool_not_supported_format = R.string.tool_not_supported_format;
    public static final int withdraw_tool_name = R.string.withdraw_tool_name;
    public static final int sortableColumn = R.string.sortableColumn;
    public static final int contact_us = R.string.CONTACT_US;
    public static final int authenticate_with_key_app = R.string.authenticate_with_key_app;
    public static final int crypto_intro_text = R.string.crypto_intro_text;
    public static final int crypto_plus_title = R.string.crypto_plus_title;
    public static final int crypto_plus_message = R.string.crypto_plus_message;
    public static final int swap_unsupported_sec_type = R.string.swap_unsupported_sec_type;
    public static final int swap_invalid_position = R.string.swap_invalid_position;
    public static final int swap_stock_required = R.string.swap_stock_required;
    public static final int swapContractSearch = R.string.swapContractSearch;
    public static final int fundSwapTitleBoth = R.string.fundSwapTitleBoth;
    public static final int swapTitleBoth = R.string.swapTitleBoth;
    public static final int fundSwapTitleSwappedOnly = R.string.fundSwapTitleSwappedOnly;
    public static final int swapTitleSwappedOnly = R.string.swapTitleSwappedOnly;
    public static final int fundSwapDescriptionSwappedOnly = R.string.fundSwapDescriptionSwappedOnly;
    public static final int swapDescriptionSwappedOnly = R.string.swapDescriptionSwappedOnly;
    public static final int fundSwapTitleTargetOnly = R.string.fundSwapTitleTargetOnly;
    public static final int swapTitleTargetOnly = R.string.swapTitleTargetOnly;
    public static final int fundSwapDescriptionTargetOnly = R.string.fundSwapDescriptionTargetOnly;
    public static final int swapDescriptionTargetOnly = R.string.swapDescriptionTargetOnly;
    public static final int fundSwapTitleDefault = R.string.fundSwapTitleDefault;
    public static final int swapTitleDefault = R.string.swapTitleDefault;
    public static final int fundSwapDescriptionDefault = R.string.fundSwapDescriptionDefault;
    public static final int swapDescriptionDefault = R.string.swapDescriptionDefault;
    public static final int swapSellSide = R.string.swapSellSide;
    public static final int swapBuySide = R.string.swapBuySide;
    public static final int swapLoading = R.string.swapLoading;
    public static final int swapFailed = R.string.swapFailed;
    public static final int swapSelect = R.string.swapSelect;
    public static final int swapDisclosures = R.string.swapDisclosures;
    public static final int fundSwapDisclosures = R.string.fundSwapDisclosures;
    public static final int swapPreviewing = R.string.swapPreviewing;
    public static final int swapPreview = R.string.swapPreview;
}
