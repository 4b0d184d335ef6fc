package atws.activity.fxconversion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.app.R;
import portfolio.Position;

/**
 * The sheet that converts a currency balance or closes it; opened from the portfolio with the
 * origin tag of the caller.
 */
public class ConvertOrCloseCurrencyBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = "convert_or_close_currency";
    private static final String ORIGIN = "atws.fx.origin";
    private static final String CURRENCY = "atws.fx.currency";

    public static void show(FragmentManager fragmentManager, Activity activity, String origin) {
        open(fragmentManager, origin, null);
    }

    /**
     * The sheet for the balance's currency.
     */
    public static void convertCurrencyOrShowDialog(FragmentManager fragmentManager, Activity activity, String origin, Position position) {
        open(fragmentManager, origin, position.getCurrency());
    }

    private static void open(FragmentManager fragmentManager, String origin, String currency) {
        ConvertOrCloseCurrencyBottomSheetFragment sheet = new ConvertOrCloseCurrencyBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ORIGIN, origin);
        args.putString(CURRENCY, currency);
        sheet.setArguments(args);
        sheet.show(fragmentManager, TAG);
    }

    public String currency() {
        return getArguments() == null ? null : getArguments().getString(CURRENCY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        String currency = currency();
        title.setText(currency == null ? getString(R.string.CONVERT_CURRENCY) : getString(R.string.CONVERT_CURRENCY) + " " + currency);
        return title;
    }
}
