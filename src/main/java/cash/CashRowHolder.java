package cash;

import android.app.Activity;
import android.view.View;

import atws.activity.portfolio.CashColumn;

/**
 * A cash row: its currency and market value.
 */
public class CashRowHolder extends CashColumn.CashViewHolder {
    public CashRowHolder(Activity activity, View view) {
        super(view, activity.getColor(android.R.color.black));
    }
}
