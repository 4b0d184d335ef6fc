package atws.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.attrs.AppClient;
import atws.activity.navmenu.NavigationDrawer;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.Configurable;
import atws.shared.ui.TwsToolbar;
import utils.AppLogger;

/**
 * The base of the app's screens: they show the server's halted-trading messages.
 */
public abstract class BaseActivity<T extends BaseSubscription<?>> extends AppCompatActivity implements Configurable {
    public static final int HALTED_DIALOG = 36;

    private String m_haltedAlert;

    /**
     * A screen's first data arrived.
     */
    public static void notifyOnData() {
        AppLogger.debug("Screen data arrived");
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> registerFragment(fragment));
    }

    /**
     * A fragment of the screen attached.
     */
    public void registerFragment(androidx.fragment.app.Fragment fragment) {
    }

    /**
     * The layout of the screen's own title; 0 for the app's title.
     */
    public int customTitleLayoutId() {
        return 0;
    }

    public boolean supportsTooltips() {
        return false;
    }

    public boolean supportsTheming() {
        return false;
    }

    public boolean supportsWideScreen() {
        return false;
    }

    /**
     * The navigation button opens the navigation drawer, where the screen has one.
     */
    public void onNavMenuClick(android.view.View view) {
        NavigationDrawer drawer = navigationDrawer();
        if (drawer != null) {
            drawer.refreshMenuItems();
        }
    }

    /**
     * The action of the snackbar that a submitted order shows.
     */
    public void orderSubmitSnackbarAction() {
    }

    /**
     * The icon of the toolbar's navigation button; the toolbar has no such button yet.
     */
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navigationType) {
    }

    /**
     * The screen's toolbar, if its layout has one.
     */
    public TwsToolbar getTwsToolbar() {
        return findToolbar(getWindow().getDecorView());
    }

    private static TwsToolbar findToolbar(android.view.View view) {
        if (view instanceof TwsToolbar) {
            return (TwsToolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TwsToolbar toolbar = findToolbar(((android.view.ViewGroup) view).getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    public void startSearch() {
    }

    /**
     * The navigation drawer; this screen has none.
     */
    public NavigationDrawer navigationDrawer() {
        return null;
    }

    /**
     * Closes the page's configuration menu; no screen shows one yet (#6 brings it).
     */
    @Override
    public void dismissPageConfigurationDialog() {
    }

    /**
     * Takes the latest of the messages the client collected.
     */
    public void updateHaltedAlertIfNeeded() {
        List<String> messages = AppClient.getInstance().getHaltedMessageList();
        m_haltedAlert = messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Dialog 36 shows the halted-trading message.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == HALTED_DIALOG) {
            updateHaltedAlertIfNeeded();
            return new AlertDialog.Builder(this).setTitle(R.string.HALTED_TITLE).setMessage(m_haltedAlert)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }
}
