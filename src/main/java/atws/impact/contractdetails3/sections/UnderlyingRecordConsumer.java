package atws.impact.contractdetails3.sections;

import control.Record;

/**
 * A section that shows the underlying's record.
 */
public interface UnderlyingRecordConsumer {
    void updateFromUnderlyingRecordUi(Record record);
}
