package records;

import control.Record;

import mb.MarketDataFieldList;

/**
 * A screen part that shows a record: a records.RecordListener hands it the record's updates and
 * asks it for the fields it shows.
 */
public interface RecordListenable {
    void onRecordChanged(Record record);

    MarketDataFieldList getFieldList();
}
