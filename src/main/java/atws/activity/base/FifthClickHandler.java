/*
 * Handler for a fifth click; the view and install methods are deprecated, which leaves
 * onFifthClick as the live hook.
 */
package atws.activity.base;

import android.view.View;

public interface FifthClickHandler {
    @Deprecated
    View fifthClickView();

    @Deprecated
    boolean installFifthClick();

    void onFifthClick();
}
