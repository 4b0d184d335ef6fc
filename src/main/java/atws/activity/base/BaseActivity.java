package atws.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.attrs.AppClient;
import atws.app.R;

/**
 * The base of the app's screens: they show the server's halted-trading messages.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final int HALTED_DIALOG = 36;

    private String m_haltedAlert;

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
