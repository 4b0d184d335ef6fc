package atws.shared.ui.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import atws.app.R;

/**
 * A snackbar of the server's notifications: an optional title over the message, and beside it one
 * action button or the more button that lists the actions. A single button whose caption is more
 * than one word goes under the message.
 */
public class NotificationSnackbar {
    /**
     * How long a notification shows, in milliseconds.
     */
    public static final int DEFAULT_DURATION = 8000;

    private static Snackbar s_waiting;

    private final Snackbar m_snackbar;
    private final View m_content;

    private NotificationSnackbar(Snackbar snackbar, View content) {
        m_snackbar = snackbar;
        m_content = content;
    }

    /**
     * The snackbar over the view's screen, with the notification's layout in place of the
     * snackbar's own.
     */
    public static NotificationSnackbar make(View view, int duration, boolean singleButton, boolean singleWord) {
        Snackbar snackbar = Snackbar.make(view, "", duration);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        layout.removeAllViews();
        View content = LayoutInflater.from(layout.getContext()).inflate(R.layout.notification_snackbar, layout, false);
        layout.addView(content);
        if (singleButton && !singleWord) {
            ((LinearLayout) content.findViewById(R.id.notification_row)).setOrientation(LinearLayout.VERTICAL);
        }
        return new NotificationSnackbar(snackbar, content);
    }

    public View getView() {
        return m_snackbar.getView();
    }

    public void setText(CharSequence text) {
        ((TextView) m_content.findViewById(R.id.snackbar_text)).setText(text);
    }

    public void setTitle(boolean visible, String title) {
        TextView titleView = m_content.findViewById(R.id.notification_title);
        titleView.setText(title);
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The button with the caption; a tap runs the listener and closes the snackbar.
     */
    public void setAction(String caption, View.OnClickListener listener) {
        TextView action = m_content.findViewById(R.id.notification_action);
        action.setText(caption);
        showButton(action, listener);
    }

    /**
     * The more button; a tap runs the listener and closes the snackbar.
     */
    public void setMoreAction(View.OnClickListener listener) {
        showButton(m_content.findViewById(R.id.notification_more), listener);
    }

    private void showButton(View button, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            m_snackbar.dismiss();
        });
    }

    public void show() {
        // Material's queue holds a snackbar that waits behind another only weakly: the waiting one
        // is kept here until it shows, so that a garbage collection does not drop the notification.
        s_waiting = m_snackbar;
        m_snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                forget(snackbar);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                forget(snackbar);
            }
        });
        m_snackbar.show();
    }

    private static void forget(Snackbar snackbar) {
        if (s_waiting == snackbar) {
            s_waiting = null;
        }
    }
}
