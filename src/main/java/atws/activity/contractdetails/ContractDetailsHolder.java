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

    /**
     * The contract the screen was opened with; null for a part that does not keep it.
     */
    default contractdetails.ContractDetailsData contractSelected() {
        return null;
    }

    /**
     * The contract's security type; null before its record tells.
     */
    default contract.SecType secType() {
        return contract.SecType.get(record().secType());
    }
}
