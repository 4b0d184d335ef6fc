package atws.shared.selectcontract;

import atws.app.R;

/**
 * Where the contract search goes with the chosen contract, and the name of its screen.
 */
public enum RedirectTarget {
    OPTIONS(R.string.OPTIONS), OPTIONS_WIZARD(R.string.SEARCH_TITTLE_OPTION_WIZARD), BOOK_TRADER(R.string.BOOK_TRADER), TAX_OPTIMIZER(R.string.TAX_OPTIMIZER);

    public final int titleId;

    RedirectTarget(int titleId) {
        this.titleId = titleId;
    }
}
