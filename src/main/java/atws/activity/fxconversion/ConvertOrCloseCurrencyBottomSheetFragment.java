/*
 * A bottom sheet with a title and two buttons, one opening the currency converter and one opening
 * the list of balances to close. The static entry points build the sheet with the origin tag and
 * an optional currency stored in its arguments. onCreateView reads those arguments back to build
 * the title and to pass the origin to whichever screen is chosen. Each button starts its screen
 * and then dismisses the sheet.
 */
package atws.activity.fxconversion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.activity.base.BaseActivity;
import atws.activity.converter.CloseCurrenciesActivity;
import atws.activity.converter.ConverterActivity;
import atws.app.R;
import portfolio.Position;

/**
 * The sheet that converts a currency balance or closes it; opened from the portfolio with the
 * origin tag of the caller.
 */
public class ConvertOrCloseCurrencyBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Fragment tag that the sheet is shown under in the fragment manager.
     */
    public static final String TAG = "convert_or_close_currency";
    private static final String ORIGIN = "atws.fx.origin";
    private static final String CURRENCY = "atws.fx.currency";

    /**
     * Opens the sheet with no currency, so the title is the plain convert text.
     */
    public static void show(FragmentManager fragmentManager, Activity activity, String origin) {
        open(fragmentManager, origin, null);
    }

    /**
     * The sheet for the balance's currency.
     */
    public static void convertCurrencyOrShowDialog(FragmentManager fragmentManager, Activity activity, String origin, Position position) {
        open(fragmentManager, origin, position.getCurrency());
    }

    /**
     * The values go into the fragment's arguments rather than fields, so the framework restores
     * them when it recreates the sheet.
     */
    private static void open(FragmentManager fragmentManager, String origin, String currency) {
        ConvertOrCloseCurrencyBottomSheetFragment sheet = new ConvertOrCloseCurrencyBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ORIGIN, origin);
        args.putString(CURRENCY, currency);
        sheet.setArguments(args);
        sheet.show(fragmentManager, TAG);
    }

    /**
     * Null when the sheet has no arguments, or when it was opened through show, which stores a
     * null currency.
     */
    public String currency() {
        return getArguments() == null ? null : getArguments().getString(CURRENCY);
    }

    /**
     * The sheet's title, and its two choices: the converter and the list of balances to close.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(inflater.getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        String currency = currency();
        // For example, the currency "EUR" gives the convert text followed by " EUR"; a null
        // currency gives the convert text alone.
        title.setText(currency == null ? getString(R.string.CONVERT_CURRENCY) : getString(R.string.CONVERT_CURRENCY) + " " + currency);
        sheet.addView(title);
        String origin = getArguments() == null ? null : getArguments().getString(ORIGIN);
        // The cast requires the host activity to be a BaseActivity, or the click throws
        // ClassCastException.
        sheet.addView(choice(inflater, R.string.CONVERT_CURRENCY, () -> ConverterActivity.startActivity((BaseActivity<?>) requireActivity(), origin)));
        sheet.addView(choice(inflater, R.string.CLOSE_CURRENCIES, () -> CloseCurrenciesActivity.startActivity((BaseActivity<?>) requireActivity(), origin)));
        return sheet;
    }

    /**
     * Dismisses only after open has run, so the next screen is started while the sheet's activity
     * is still attached.
     */
    private Button choice(LayoutInflater inflater, int text, Runnable open) {
        Button button = new Button(inflater.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            open.run();
            dismiss();
        });
        return button;
    }
}
