package control;

/**
 * Hears of the updates of a record subscribed by its id (AppContext.subscribeRecord).
 */
public interface RecordCallback {
    void onRecordChanged(Record record);
}
