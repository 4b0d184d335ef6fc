package atws.activity.base;

import android.app.AlertDialog;

import atws.activity.navmenu.NavigationDrawer;
import p5.DisclaimerDialogs;

/**
 * What every screen does besides its own page: its drawer and its disclaimers.
 */
public abstract class BaseActivityLogic {
    /**
     * The screen the logic works for.
     */
    public interface ActivityInterface {
        BaseActivity<?> activity();
    }

    private final ActivityInterface m_activityInterface;

    protected BaseActivityLogic(ActivityInterface activityInterface) {
        m_activityInterface = activityInterface;
    }

    public NavigationDrawer getNavigationDrawer() {
        return m_activityInterface.activity().navigationDrawer();
    }

    /**
     * A page was attached: the drawer's items follow it.
     */
    public void onFragmentAttached() {
        NavigationDrawer drawer = getNavigationDrawer();
        if (drawer != null) {
            drawer.refresh();
        }
    }

    /**
     * The import dialog shows instead of the disclaimer.
     */
    public boolean displayImportDialog() {
        return false;
    }

    public void showDisclaimer(DisclaimerDialogs.Disclaimer disclaimer) {
        if (!displayImportDialog()) {
            new AlertDialog.Builder(m_activityInterface.activity()).setMessage(disclaimer.textId())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
