package ribbon;

import java.util.List;

/**
 * The metrics of a ribbon: those shown, in order, and those hidden.
 */
public class RibbonMetrics {
    public final List<String> visibleKeys;
    public final List<String> hiddenKeys;

    public RibbonMetrics(List<String> visibleKeys, List<String> hiddenKeys) {
        this.visibleKeys = visibleKeys;
        this.hiddenKeys = hiddenKeys;
    }
}
