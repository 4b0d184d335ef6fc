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
        onRecordUpdate(record, record);
    }

    /**
     * The record's update, with the row that tells which fields it changed.
     */
    default void onRecordUpdate(Record record, RecordRow row) {
    }

    /**
     * The fields of the account's position in the record's contract (portfolio.FieldList) that the
     * record's request asks for too; null for none.
     */
    default portfolio.FieldList fieldList() {
        return null;
    }

    /**
     * The market data fields of a listener that names them so; null for one that names them elsewhere.
     */
    default MarketDataFieldList marketDataFields() {
        return null;
    }

    default void onRecordUpdate(Record record) {
    }

    /**
     * The fields of flags, else those of requestedFields.
     */
    default MarketDataFieldList getFieldList() {
        MarketDataFieldList fields = marketDataFields();
        MarketDataFieldList flags = fields != null ? fields : flags();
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
