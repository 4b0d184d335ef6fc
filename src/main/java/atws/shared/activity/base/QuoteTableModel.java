package atws.shared.activity.base;

import android.app.Activity;

import contract.Conid;
import quote.QuoteData;

/**
 * The model of a quote table: quotes by contract.
 */
public class QuoteTableModel<A extends Activity> extends BaseTableModel<A, Conid, QuoteData> {
    public QuoteTableModel(BaseTableSubscription<A, Conid, QuoteData> subscription) {
        super(subscription);
    }
}
