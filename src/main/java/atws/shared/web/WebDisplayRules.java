package atws.shared.web;

import java.util.ArrayList;
import java.util.List;

/**
 * How a web app page shows: named rules such as "disclosure".
 */
public class WebDisplayRules {
    public static final String DISCLOSURE = "disclosure";
    public static final String SHARE = "share";

    /**
     * The rules with the rule added once; the given list is not changed.
     */
    public static List<String> applyRule(List<String> rules, String rule) {
        List<String> result = rules == null ? new ArrayList<>() : new ArrayList<>(rules);
        if (!result.contains(rule)) {
            result.add(rule);
        }
        return result;
    }

    public static boolean containsRule(WebRuleType type, List<String> rules) {
        return rules != null && rules.contains(type.name());
    }
}
