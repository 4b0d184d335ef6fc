package atws.activity.contractdetails;

import android.content.Context;
import android.widget.TextView;

import control.Record;

/**
 * Shows a record's prices: a text left as it is while the record has none, and the change with
 * its percent.
 */
public class PriceChangePanel {
    public PriceChangePanel(Context context) {
    }

    public void updateTextView(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    public void updatePriceChange(TextView view, Record record) {
        String percent = record.field("CHANGE_PERCENT");
        updateTextView(view, percent == null ? record.getChange() : record.getChange() + " (" + percent + ")");
    }
}
