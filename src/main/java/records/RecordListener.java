package records;

import control.Record;

import mb.MarketDataFieldList;

/**
 * A record's listener that hands the updates on to the screen part set with setListenable, which
 * may change while the record streams; with none set the updates are dropped.
 */
public class RecordListener implements control.RecordListener {
    private volatile RecordListenable m_listenable;

    public void setListenable(RecordListenable listenable) {
        m_listenable = listenable;
    }

    /**
     * Hands the record's current values to the screen part.
     */
    public void update(Record record) {
        RecordListenable listenable = m_listenable;
        if (listenable != null) {
            listenable.onRecordChanged(record);
        }
    }

    @Override
    public void onRecordChanged(Record record) {
        update(record);
    }

    @Override
    public MarketDataFieldList getFieldList() {
        RecordListenable listenable = m_listenable;
        MarketDataFieldList fields = listenable == null ? null : listenable.getFieldList();
        return fields == null ? new MarketDataFieldList() : fields;
    }
}
