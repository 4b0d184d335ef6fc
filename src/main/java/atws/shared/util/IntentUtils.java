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

    /**
     * The search of the sections, opened on the section of the code, which then opens the target.
     */
    public static Intent createSearchIntent(Context context, String[] sections, String sectionCode, RedirectTarget target) {
        Intent intent = createContractSearchIntent(context);
        return intent == null ? null : intent.putExtra("atws.search.sections", sections).putExtra("atws.search.section", sectionCode)
                .putExtra("atws.search.redirect", target.name());
    }

    /**
     * The order entry on the side ('B' buy, 'S' sell); without a contract the search picks one first.
     */
    public static Intent createOrderIntent(Context context, char side, String conidEx, boolean closePosition) {
        Intent intent = createContractSearchIntent(context);
        return intent == null ? null : intent.putExtra("atws.order.side", side).putExtra("atws.order.conidex", conidEx)
                .putExtra("atws.order.close", closePosition);
    }
}
