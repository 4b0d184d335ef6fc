package resources;

import atws.app.R;

/**
 * The ids of the views the code looks up.
 */
public class ViewIds {
    public static final int second_factor_list = R.id.second_factor_list;
}
