package impactui;

import androidx.fragment.app.FragmentActivity;

import control.Record;

import permissions.OptionsPermissionsRequester;

/**
 * The screen that holds the trading buttons panel: its contract's record, the record whose options
 * the options button opens, and what the user may do there.
 */
public interface ButtonsPanelHost {
    FragmentActivity getActivity();

    Record record();

    /**
     * The record whose options the options button opens, when it is not record()'s own (an
     * option's underlying); else null.
     */
    Record optionsRecord();

    /**
     * The user may place orders.
     */
    boolean canTrade();

    boolean isSwapAvailable();

    boolean isSwapEnabled();

    /**
     * Asks for the options permission where the account has none.
     */
    OptionsPermissionsRequester optionsPermissionsRequester();
}
