/*
 * Checks how PortfolioPages.userOrderedPages merges the default page order with an order saved in
 * UserPersistentStorage. Saved pages take their saved places, and pages the saved list lacks are
 * put right after its first page. A saved list naming no known page is ignored.
 */
package atws.activity.portfolio;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

import atws.shared.persistent.StorageTestBase;
import atws.shared.persistent.UserPersistentStorage;

public class PortfolioPagesTest extends StorageTestBase {

    private static String order() {
        // Renders each page as its symbol, with "-" added when the pair's flag is false, so "P-"
        // is a hidden positions page.
        return PortfolioPages.userOrderedPages().map(page -> page.first.symbol() + (page.second ? "" : "-")).collect(Collectors.joining(","));
    }

    @Test
    public void storedOrderKeepsItsPlaceAndTheOtherPagesFollowItsFirstPage() {
        UserPersistentStorage.init("gw1.local", context());
        assertEquals("P,O,B,OR,I,F", order());

        UserPersistentStorage.getInstance().setPortfolioPagesOrder(Arrays.asList(new Pair<>("OR", true), new Pair<>("P", false)));
        // Saved OR then hidden P: OR leads, the unsaved O,B,I,F follow it, and P ends the list.
        assertEquals("OR,O,B,I,F,P-", order());

        // a stored order of pages the app no longer has
        UserPersistentStorage.getInstance().setPortfolioPagesOrder(Arrays.asList(new Pair<>("X", true)));
        assertEquals("P,O,B,OR,I,F", order());
    }
}
