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
import utils.AppLogger;

/**
 * The base of the app's screens: they show the server's halted-trading messages.
 */
public abstract class BaseActivity<T extends BaseSubscription<?>> extends AppCompatActivity implements Configurable {
    public static final int HALTED_DIALOG = 36;

    private String m_haltedAlert;
    private Dialog m_pageConfigurationDialog;

    /**
     * A screen's first data arrived.
     */
    public static void notifyOnData() {
        AppLogger.debug("Screen data arrived");
    }

    /**
     * The navigation drawer; this screen has none.
     */
    public NavigationDrawer navigationDrawer() {
        return null;
    }

    /**
     * The page's configuration menu, while it shows.
     */
    public void setPageConfigurationDialog(Dialog dialog) {
        m_pageConfigurationDialog = dialog;
    }

    @Override
    public void dismissPageConfigurationDialog() {
        if (m_pageConfigurationDialog != null) {
            m_pageConfigurationDialog.dismiss();
            m_pageConfigurationDialog = null;
        }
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
