package options;

import android.content.Context;
import android.content.Intent;

import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.IntentUtils;
import search.SearchSections;

/**
 * The way to the options: the search of an underlying, which then opens its option chain.
 */
public class OptionsIntents {
    public static Intent create(Context context) {
        return IntentUtils.createRedirectIntent(context, RedirectTarget.OPTIONS, SearchSections.OPTIONS);
    }
}
