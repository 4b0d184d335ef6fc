package atws.shared.ui.tooltip;

import java.util.HashSet;
import java.util.Set;

/**
 * The tooltips shown in this run of the app: each shows once.
 */
public class TooltipFactory {
    private static final Set<String> s_shown = new HashSet<>();

    public static void init() {
        s_shown.clear();
    }

    /**
     * False when the tooltip was shown already.
     */
    public static boolean markShown(String id) {
        return s_shown.add(id);
    }
}
