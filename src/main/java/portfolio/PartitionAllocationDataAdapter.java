package portfolio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row types of the portfolio totals that each screen shows, and a position's partitions as
 * the allocation data that the contract details show.
 */
public class PartitionAllocationDataAdapter {
    /**
     * The trade launchpad shows the daily P&L.
     */
    public static final List<String> ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS = Collections.singletonList("DAILY_PNL");

    /**
     * The account menu shows the net liquidation and the daily P&L.
     */
    public static final List<String> ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS = java.util.Arrays.asList("NET_LIQUIDATION", "DAILY_PNL");

    /**
     * The partitions of a record's "PARTITIONS" field (a JSON array of each partition's fields), each
     * a position of its account, as slices: as the portfolio table makes them of
     * Position.getPartitions. None for no field.
     */
    public static AllocationData allocationData(String partitions) {
        List<PartitionPosition> slices = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(partitions == null ? "[]" : partitions);
            for (int i = 0; i < array.length(); i++) {
                JSONObject fields = array.getJSONObject(i);
                Map<String, String> values = new LinkedHashMap<>();
                for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String name = names.next();
                    values.put(name, fields.getString(name));
                }
                PartitionPosition slice = new PartitionPosition();
                slice.setSource(new Position(values));
                slices.add(slice);
            }
        } catch (JSONException e) {
            utils.AppLogger.warn("partitions: " + e.getMessage());
        }
        return new AllocationData(slices);
    }
}
