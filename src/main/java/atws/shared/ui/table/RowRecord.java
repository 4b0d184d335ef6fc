package atws.shared.ui.table;

/**
 * The record behind a row.
 */
public interface RowRecord {
    Record getRecord();

    interface Record {
        Details getContractDetails();
    }

    interface Details {
        boolean hasLegs();
    }
}
