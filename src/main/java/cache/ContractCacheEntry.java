package cache;

import contract.Conid;

/**
 * What the app knows of one contract.
 */
public class ContractCacheEntry {
    public final Conid conid;

    public ContractCacheEntry(Conid conid) {
        this.conid = conid;
    }
}
