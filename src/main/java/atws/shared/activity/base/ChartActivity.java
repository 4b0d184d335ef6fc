package atws.shared.activity.base;

import control.RecordRow;

/**
 * A chart that shows a record: the record of the row id it is bound to.
 */
public interface ChartActivity {
    void bindRecord(Object rowId, RecordRow record);
}
