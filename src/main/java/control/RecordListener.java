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
     * The fields of requestedFields, for a listener that names them there.
     */
    default MarketDataFieldList getFieldList() {
        return requestedFields();
    }

    default RequestedFields requestedFields() {
        return new RequestedFields();
    }
}
