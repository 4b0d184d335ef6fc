package resources;

import atws.app.R;

/**
 * The ids of the views the code looks up.
 */
public class ViewIds {
    public static final int second_factor_list = R.id.second_factor_list;
    public static final int ib_key_register_container = R.id.ib_key_register_container;
    public static final int ib_key_register_button = R.id.ib_key_register_button;
    public static final int ib_key_register_badge_button = R.id.ib_key_register_badge_button;
    public static final int ib_key_authenticate_button = R.id.ib_key_authenticate_button;
    public static final int ib_key_banking_button = R.id.ib_key_banking_button;
}
