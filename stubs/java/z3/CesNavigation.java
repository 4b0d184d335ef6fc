package z3;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the customer-effort survey service, which is not part of the app: the survey
 * asks nothing here.
 */
public class CesNavigation {
    public static final CesNavigation INSTANCE = new CesNavigation();

    public void showCes(FragmentManager manager) {
    }
}
