package atws.shared.ui.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import atws.app.R;
import notifications.NotificationUIManager;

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

    /**
     * The notification that shows or waits to show, until it has gone.
     */
    private static NotificationSnackbar s_current;

    private final Snackbar m_snackbar;
    private final View m_content;
    private final View m_screen;

    private NotificationSnackbar(Snackbar snackbar, View content, View screen) {
        m_snackbar = snackbar;
        m_content = content;
        m_screen = screen;
    }

    /**
     * True while a notification shows, or waits to show, over the view's screen.
     */
    public static boolean isShowing(View view) {
        return s_current != null && s_current.m_screen == view.getRootView();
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
        return new NotificationSnackbar(snackbar, content, view.getRootView());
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

    /**
     * Shows the notification; when it has gone, the next waiting notification shows. Material's
     * queue keeps only the last snackbar, and holds one that waits behind another only weakly: the
     * notification is kept here until it has gone, so that a garbage collection does not drop it.
     */
    public void show() {
        s_current = this;
        m_snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (s_current == NotificationSnackbar.this) {
                    s_current = null;
                    NotificationUIManager.showOnTop();
                }
            }
        });
        m_snackbar.show();
    }
}
