package atws.shared.activity.configmenu;

import android.util.Pair;

import java.util.List;

/**
 * A shown page configuration menu: it draws its items again, or hides some of them.
 */
public interface ConfigMenuDialog {
    void refresh();

    /**
     * Each pair is an item's title and whether the item shows.
     */
    void setItemVisibility(List<Pair<Object, Object>> pairs);
}
