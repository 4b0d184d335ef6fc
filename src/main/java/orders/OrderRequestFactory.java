package orders;

import java.util.LinkedHashMap;
import java.util.Map;

import control.OrderRules;

/**
 * Builds the rules request of an order described by its slots; a slot left null is not sent.
 */
public class OrderRequestFactory {
    /**
     * @param rules the rules the order was built with (their price step).
     * @param buyQty the size of a buy; sellQty that of a sell (one of them is set).
     * @param parentOutsideRth whether the order it attaches to works outside regular hours.
     * @param price the primary (limit) price; secondaryPrice, stopPrice and auxPrice the others.
     * @param rulesKey the key the rules are kept under.
     */
    public static Map<String, String> create(OrderRules rules, OrderRulesType type, boolean watchOnly, Number buyQty, Number sellQty, Boolean parentOutsideRth,
                                             String orderType, Double price, Double secondaryPrice, Double stopPrice, Double auxPrice, Double percentOffset,
                                             String tif, Boolean outsideRth, String orderOrigin, String rulesKey, String allocation, String destination) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("rulesType", type.name());
        if (watchOnly) {
            request.put("watchOnly", "1");
        }
        Number quantity = buyQty != null ? buyQty : sellQty;
        request.put("side", buyQty != null || sellQty == null ? "B" : "S");
        put(request, "quantity", quantity);
        put(request, "parentOutsideRth", parentOutsideRth);
        put(request, "orderType", orderType);
        put(request, "price", price);
        put(request, "secondaryPrice", secondaryPrice);
        put(request, "stopPrice", stopPrice);
        put(request, "auxPrice", auxPrice);
        put(request, "percentOffset", percentOffset);
        put(request, "tif", tif);
        put(request, "outsideRth", outsideRth);
        put(request, "orderOrigin", orderOrigin);
        put(request, "rulesKey", rulesKey);
        put(request, "allocation", allocation);
        put(request, "destination", destination);
        return request;
    }

    private static void put(Map<String, String> request, String key, Object value) {
        if (value != null) {
            request.put(key, value.toString());
        }
    }
}
