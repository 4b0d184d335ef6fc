package atws.activity.quotes;

import atws.activity.main.RootContainerActivity;
import atws.app.R;
import resources.StringResources;

/**
 * The watchlist page of the main screen, its default page: the user's quote pages with their live
 * rows.
 */
public class QuotesFragment extends BaseRegularQuotesFragment implements RootContainerActivity.RootFragment {

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.WATCHLIST);
    }
}
