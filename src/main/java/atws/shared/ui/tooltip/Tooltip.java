package atws.shared.ui.tooltip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import atws.app.R;

/**
 * A popup that points at a view and tells what it does.
 */
public class Tooltip {
    public enum State {
        CREATED, SHOWING, DISMISSED
    }

    private final View m_view;
    private final int m_gravity;
    private PopupWindow m_popup;
    private State m_state = State.CREATED;
    private boolean m_focusable;

    Tooltip(Context context, TooltipType type, int gravity) {
        m_view = LayoutInflater.from(context).inflate(R.layout.tooltip, null);
        ((TextView) m_view.findViewById(R.id.tooltip_text)).setText(type.textId());
        m_gravity = gravity;
    }

    /**
     * A tooltip of its own view.
     */
    protected Tooltip(View view, int gravity) {
        m_view = view;
        m_gravity = gravity;
    }

    public void setFocusable(boolean focusable) {
        m_focusable = focusable;
    }

    public View getView() {
        return m_view;
    }

    public State getState() {
        return m_state;
    }

    public void show(View anchor) {
        m_popup = new PopupWindow(m_view, popupWidth(anchor), ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popup.setFocusable(m_focusable);
        m_popup.setOnDismissListener(() -> m_state = State.DISMISSED);
        m_popup.showAsDropDown(anchor, xOffset(anchor), 0, m_gravity);
        m_state = State.SHOWING;
    }

    /**
     * The popup's horizontal shift from its anchor, and its width.
     */
    protected int xOffset(View anchor) {
        return 0;
    }

    protected int popupWidth(View anchor) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void dismiss() {
        if (m_popup != null) {
            m_popup.dismiss();
        }
        m_state = State.DISMISSED;
    }
}
