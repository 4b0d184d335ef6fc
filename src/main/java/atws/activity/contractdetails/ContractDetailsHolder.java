package atws.activity.contractdetails;

import control.Record;

/**
 * A part of the contract details screen: the record of its contract.
 */
public interface ContractDetailsHolder {
    Record record();
}
