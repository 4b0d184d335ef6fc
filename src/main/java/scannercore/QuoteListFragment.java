package scannercore;

import android.widget.ListView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;

/**
 * A screen part that shows quotes in a list.
 */
public abstract class QuoteListFragment<T extends BaseSubscription<?>> extends BaseFragment<T> {
    public abstract ListView getListView();
}
