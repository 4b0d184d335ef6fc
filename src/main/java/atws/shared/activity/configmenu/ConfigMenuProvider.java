package atws.shared.activity.configmenu;

import java.util.List;

/**
 * A page or screen with items in the page configuration menu, which it also closes.
 */
public interface ConfigMenuProvider extends Configurable {
    List<PageConfigContext<?>> configItemsList();

    default boolean configItemsPresent() {
        List<PageConfigContext<?>> items = configItemsList();
        return items != null && !items.isEmpty();
    }

    default boolean supportsBottomSheetConfigMenu() {
        return false;
    }
}
