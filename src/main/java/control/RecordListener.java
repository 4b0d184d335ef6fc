package control;

import fields.RequestedFields;
import mb.MarketDataFieldList;

/**
 * Hears of a record's updates; the fields it names are those the record's request asks for.
 */
public interface RecordListener {
    /**
     * Called on the connection's thread.
     */
    default void onRecordChanged(Record record) {
        onRecordUpdate(record);
    }

    default void onRecordUpdate(Record record) {
    }

    /**
     * The fields of flags, else those of requestedFields.
     */
    default MarketDataFieldList getFieldList() {
        MarketDataFieldList flags = flags();
        return flags != null ? flags : requestedFields();
    }

    /**
     * The fields of a listener that names them as flags; null for one that names them elsewhere.
     */
    default MarketDataFieldList flags() {
        return null;
    }

    default RequestedFields requestedFields() {
        return new RequestedFields();
    }
}
