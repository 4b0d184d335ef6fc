/*
 * Holds a copy of the feature ids it is given and encodes them as one comma-separated string.
 */
package protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature ids a login announces, sent joined by commas.
 */
public class FeatureList {
    private final List<Integer> m_ids;

    private FeatureList(List<Integer> ids) {
        // Copying the list means later changes to the caller's list do not change what is encoded.
        m_ids = new ArrayList<>(ids);
    }

    public static FeatureList of(List<Integer> ids) {
        return new FeatureList(ids);
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : m_ids) {
            // A comma goes only before ids after the first: [3, 7, 12] becomes "3,7,12", and an
            // empty list becomes "".
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
