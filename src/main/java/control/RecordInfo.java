package control;

/**
 * What a contract's data names: its security type and its conid with exchange.
 */
public interface RecordInfo {
    contracts.SearchSections getSecType();

    contract.Conid getConidExch();
}
