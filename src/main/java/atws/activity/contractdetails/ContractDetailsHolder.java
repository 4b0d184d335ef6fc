package atws.activity.contractdetails;

import control.Record;

/**
 * A part of the contract details screen: the record of its contract.
 */
public interface ContractDetailsHolder {
    Record record();

    default Record getRecord() {
        return record();
    }

    /**
     * What the contract details were opened with.
     */
    default contractparams.ContractDetailsBuilder getContractInfo() {
        return record().contractData();
    }
}
