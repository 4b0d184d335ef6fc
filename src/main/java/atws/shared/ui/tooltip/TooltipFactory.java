package atws.shared.ui.tooltip;

import java.util.HashSet;
import java.util.Set;

/**
 * The tooltips shown in this run of the app: each shows once.
 */
public class TooltipFactory {
    private static final Set<String> s_shown = new HashSet<>();
    private static final TooltipFactory INSTANCE = new TooltipFactory();

    public static TooltipFactory instance() {
        return INSTANCE;
    }

    public static TooltipFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The tooltip of the type, or null when it was shown already in this run.
     */
    public Tooltip createTooltip(android.content.Context context, TooltipType type, int gravity) {
        return context != null && markShown(type.name()) ? new Tooltip(context, type, gravity) : null;
    }

    static boolean wasShown(String id) {
        return s_shown.contains(id);
    }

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
