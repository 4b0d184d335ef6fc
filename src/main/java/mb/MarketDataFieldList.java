package mb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The market data fields a table asks for.
 */
public class MarketDataFieldList extends ArrayList<Integer> {
    public MarketDataFieldList() {
    }

    public MarketDataFieldList(Collection<Integer> fields) {
        super(fields);
    }

    public MarketDataFieldList(Integer... fields) {
        super(Arrays.asList(fields));
    }
}
