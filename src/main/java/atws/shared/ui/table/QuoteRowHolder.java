/*
 * Fills a quote row's text views from its record and details, showing the details only when
 * expanded and colouring the background when highlighted.
 */
package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import control.Record;
import quote.QuoteData;

/**
 * Shows a quote row: symbol, last price, change and exchange, and when expanded the company name.
 */
public class QuoteRowHolder extends CellHolder<Object, Object> {
    public QuoteRowHolder(View view) {
        super(view);
    }

    public void update(QuoteData quote, boolean expanded, boolean highlighted) {
        Record record = quote.record();
        text(R.id.scanner_symbol, record.symbol());
        text(R.id.scanner_last, record.getLastPrice());
        text(R.id.scanner_change, record.getChange());
        text(R.id.scanner_exchange, record.exchange());
        text(R.id.scanner_details, quote.details());
        // GONE when collapsed, so the details take no space though their text is still set.
        view().findViewById(R.id.scanner_details).setVisibility(expanded ? View.VISIBLE : View.GONE);
        view().setActivated(highlighted);
        // Colour 0 is transparent: it clears the highlight of an earlier call on the same view.
        view().setBackgroundColor(highlighted ? view().getResources().getColor(R.color.scanner_highlight, null) : 0);
    }

    private void text(int id, String value) {
        ((TextView) view().findViewById(id)).setText(value);
    }
}
