/*
 * Hosts a single close-currencies fragment, whose concrete type each subclass supplies, and sets
 * the screen title after the superclass setup has run.
 */
package atws.activity.converter;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;

/**
 * The screen of the cash balances to close.
 */
public abstract class BaseCloseCurrenciesActivity extends BaseSingleFragmentActivity<BaseCloseCurrenciesFragment> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setTitle(R.string.CLOSE_CURRENCIES);
    }
}
