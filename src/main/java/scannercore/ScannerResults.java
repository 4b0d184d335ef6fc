/*
 * Runs one scanner on the server and keeps one row for each result instrument. subscribe sends a
 * "scannerResults" request with the query's scan code. Its response subscribes this listener to
 * each row's record, publishes the rows, requests the records' data and then runs the listener.
 * unsubscribe cancels a pending request and unsubscribes the rows' records, and every record
 * change runs the listener.
 */
package scannercore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cells.CellData;
import contract.Conid;
import control.AppContext;
import control.Record;
import control.RecordListener;
import marketdata.MarketDataFields;
import mb.MarketDataFieldList;
import scanresult.OneQuery;
import scanresult.ScannerRow;

/**
 * A scanner's results: while subscribed, the server runs the scanner, and its instruments' quotes
 * stream. The listener hears of each change on the connection's thread.
 */
public class ScannerResults implements RecordListener {
    private final OneQuery m_request;
    /**
     * The list is swapped whole on each response and is volatile, so rows() called on another
     * thread sees the latest list.
     */
    private volatile List<CellData> m_rows = List.of();
    private Runnable m_listener;
    private ScannerQuotesProvider m_provider;
    private String m_requestId;

    public ScannerResults(OneQuery request) {
        m_request = request;
    }

    public OneQuery request() {
        return m_request;
    }

    public List<CellData> rows() {
        return m_rows;
    }

    public void setListener(Runnable listener) {
        m_listener = listener;
    }

    /**
     * The provider hears of the request's failure.
     */
    public void setProvider(ScannerQuotesProvider provider) {
        m_provider = provider;
    }

    public synchronized void subscribe() {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "scannerResults");
        request.put("scanCode", m_request.scanCode());
        m_requestId = AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            synchronized (this) {
                // A null id means unsubscribe cancelled the request first, so a response that
                // arrives late is dropped.
                if (m_requestId == null) {
                    return;
                }
                m_requestId = null;
                if (data.containsKey("text")) {
                    if (m_provider != null) {
                        m_provider.onRequestFail(new String[]{data.get("text")});
                    }
                    return;
                }
                List<CellData> rows = new ArrayList<>();
                List<Record> records = new ArrayList<>();
                // rowCount defaults to 0 when it is absent, which gives no rows; row i takes its
                // contract from the key "row.i.CONID".
                for (int i = 0; i < Integer.parseInt(data.getOrDefault("rowCount", "0")); i++) {
                    Record record = AppContext.instance().getRecord(new Conid(data.get("row." + i + ".CONID")));
                    record.subscribe(this, true);
                    records.add(record);
                    rows.add(new ScannerRow(record));
                }
                m_rows = rows;
                // Data for all the newly subscribed records is requested in one call.
                AppContext.instance().requestRecords(records);
            }
            // This runs outside the lock with a null record, so the listener hears once that new
            // rows are in place, even when no record has changed yet.
            onRecordChanged(null);
        });
    }

    public synchronized void unsubscribe() {
        if (m_requestId != null) {
            AppContext.instance().cancelRequest(m_requestId);
            m_requestId = null;
        }
        List<Record> records = new ArrayList<>();
        for (CellData row : m_rows) {
            Record record = ((ScannerRow) row).record().record();
            // Only the records whose unsubscribe returns true are passed on to requestRecords.
            if (record.unsubscribe(this, true)) {
                records.add(record);
            }
        }
        AppContext.instance().requestRecords(records);
    }

    @Override
    public MarketDataFieldList getFieldList() {
        return new MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.LAST_PRICE, MarketDataFields.TRADE_LAUNCHPAD,
                MarketDataFields.EXCHANGE, MarketDataFields.SEC_TYPE, MarketDataFields.COMPANY_NAME);
    }

    @Override
    public void onRecordChanged(Record record) {
        Runnable listener = m_listener;
        if (listener != null) {
            listener.run();
        }
    }
}
