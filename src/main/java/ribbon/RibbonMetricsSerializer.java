/*
 * Converts RibbonMetrics to one string and back, writing the visible keys first. No key may
 * contain a comma or semicolon if parse is to return what serialize wrote.
 */
package ribbon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes ribbon metrics as "visible1,visible2;hidden1".
 */
public class RibbonMetricsSerializer {
    public static String serialize(RibbonMetrics metrics) {
        return String.join(",", metrics.visibleKeys) + ";" + String.join(",", metrics.hiddenKeys);
    }

    public static RibbonMetrics parse(String stored) {
        // The limit -1 keeps an empty hidden part, so "a,b;" parses to [a,b] and [].
        String[] parts = stored.split(";", -1);
        return new RibbonMetrics(keys(parts[0]), keys(parts.length > 1 ? parts[1] : ""));
    }

    private static List<String> keys(String joined) {
        return joined.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(joined.split(",")));
    }
}
