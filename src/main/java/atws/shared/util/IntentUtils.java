package atws.shared.util;

import android.content.Context;
import android.content.Intent;

import activity.ActivityTracker;
import atws.shared.selectcontract.RedirectTarget;
import search.SearchSections;

/**
 * Intents of the contract search. Null when the app has no contract search screen.
 */
public class IntentUtils {
    public static Intent createContractSearchIntent(Context context) {
        Class<?> screen = ActivityTracker.getActivityClasses().getContractSearchActivityClass();
        return screen == null ? null : new Intent(context, screen);
    }

    /**
     * The search, which then opens the target with the chosen contract.
     */
    public static Intent createRedirectIntent(Context context, RedirectTarget target, SearchSections section) {
        Intent intent = createContractSearchIntent(context);
        return intent == null ? null : intent.putExtra("atws.search.redirect", target.name()).putExtra("atws.search.section", section.name());
    }
}
