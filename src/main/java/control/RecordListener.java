package control;

import mb.MarketDataFieldList;

/**
 * Hears of a record's updates; the fields it names are those the record's request asks for.
 */
public interface RecordListener {
    /**
     * Called on the connection's thread.
     */
    default void onRecordChanged(Record record) {
    }

    MarketDataFieldList getFieldList();
}
