/*
 * Each field is a layout id from R.layout. The two swap fields point at the resources
 * swap_bottom_sheet and swap_bottom_sheet_target, whose names differ from the field names.
 */
package resources;

import atws.app.R;

/**
 * The layouts of the login's sheets and the authenticator's screens.
 */
public class ThemeOverlay {
    public static final int select_auth_fragment = R.layout.select_auth_fragment;
    public static final int ib_key_entry_point_fragment = R.layout.ib_key_entry_point_fragment;
    public static final int crypto_intro_dialog = R.layout.crypto_intro_dialog;
    public static final int crypto_plus_intro_dialog = R.layout.crypto_plus_intro_dialog;
    public static final int swapBottomSheet = R.layout.swap_bottom_sheet;
    public static final int swapBottomSheetTarget = R.layout.swap_bottom_sheet_target;
}
