package marketdata;

import java.util.List;

import contract.Conid;

/**
 * Hears the contracts a scanner run found, best first, or the server's errors.
 */
public interface ScannerQuotesListener {
    void onErrors(String[] errors);

    void onQuotes(List<Conid> conids);
}
