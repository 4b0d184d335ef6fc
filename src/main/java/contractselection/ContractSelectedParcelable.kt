package contractselection

/**
 * The contract a screen was opened with: contractdetails.ContractDetailsData.
 */
typealias ContractSelectedParcelable = contractdetails.ContractDetailsData
