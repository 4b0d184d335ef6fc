package atws.activity.converter;

import atws.activity.base.BaseActivity;
import currency.CurrencyInfo;

/**
 * Closes a cash balance by converting it: a tap opens the converter from the tapped currency.
 */
public class CloseCurrenciesFragment extends BaseCloseCurrenciesFragment {

    @Override
    public void onCurrencyClicked(CurrencyInfo currency) {
        if (getActivity() instanceof BaseActivity) {
            ConverterActivity.startActivity((BaseActivity<?>) getActivity(), "clspcsh", currency.currency());
        }
    }
}
