package atws.shared.ui.component;

import android.view.View;

import atws.app.R;

/**
 * The toolbar's ⋮ that opens the page's configuration menu.
 */
public class VerticalEllipsisForConfig {
    /**
     * Shows or hides the ⋮ of the screen whose root view is given.
     */
    public static void showHidePageConfigurationIcon(View root, boolean show) {
        View icon = root == null ? null : root.findViewById(R.id.vertical_ellipsis_icon_id);
        if (icon != null) {
            icon.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
