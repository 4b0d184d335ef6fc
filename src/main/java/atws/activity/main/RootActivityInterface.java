/*
 * Wraps a RootContainerActivity so the base activity logic can reach it through ActivityInterface;
 * activity() returns that same instance.
 */
package atws.activity.main;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseActivityLogic;

/**
 * The main screen, as its logic sees it.
 */
public class RootActivityInterface implements BaseActivityLogic.ActivityInterface {
    private final RootContainerActivity m_activity;

    public RootActivityInterface(RootContainerActivity activity) {
        m_activity = activity;
    }

    @Override
    public BaseActivity<?> activity() {
        return m_activity;
    }
}
