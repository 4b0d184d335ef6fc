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

    /**
     * How far a tooltip stands off its anchor, in pixels.
     */
    public static final int ANCHOR_OFFSET = 8;

    private final View m_view;
    private final int m_gravity;
    private PopupWindow m_popup;
    private State m_state = State.CREATED;
    private boolean m_focusable;
    private boolean m_placed;
    private Runnable m_onDismiss;
    private boolean m_outsideTouchable = true;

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

    /**
     * A tooltip of its own layout on the background colour, placed by its anchor's rect.
     *
     * @param text the text of the layout's "tooltip_text", if any
     * @param showArrow unused: the tooltip has no arrow
     * @param accentColor the colour of the layout's button text, null for the theme's
     */
    protected Tooltip(Context context, int layoutId, String text, int backgroundColor, int gravity, boolean showArrow,
                      Runnable onDismiss, boolean outsideTouchable, Integer accentColor) {
        m_view = LayoutInflater.from(context).inflate(layoutId, null);
        m_view.setBackgroundColor(backgroundColor);
        TextView textView = m_view.findViewById(R.id.tooltip_text);
        if (textView != null && text != null) {
            textView.setText(text);
        }
        if (accentColor != null) {
            for (int i = 0; m_view instanceof ViewGroup && i < ((ViewGroup) m_view).getChildCount(); i++) {
                View child = ((ViewGroup) m_view).getChildAt(i);
                if (child instanceof android.widget.Button) {
                    ((android.widget.Button) child).setTextColor(accentColor);
                }
            }
        }
        m_gravity = gravity;
        m_placed = true;
        m_focusable = true;
        m_onDismiss = onDismiss;
        m_outsideTouchable = outsideTouchable;
    }

    public View contentView() {
        return m_view;
    }

    public int gravity() {
        return m_gravity;
    }

    /**
     * The screen rect the tooltip is placed by.
     */
    public android.graphics.Rect getAnchorRect(View anchor) {
        android.graphics.Rect rect = new android.graphics.Rect();
        anchor.getGlobalVisibleRect(rect);
        return rect;
    }

    public boolean isFocusable() {
        return m_focusable;
    }

    public View getView() {
        return m_view;
    }

    public State getState() {
        return m_state;
    }

    public void show(View anchor) {
        m_popup = new PopupWindow(m_view, popupWidth(anchor), ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
        m_popup.setOutsideTouchable(m_outsideTouchable);
        m_popup.setOnDismissListener(() -> {
            m_state = State.DISMISSED;
            if (m_onDismiss != null) {
                m_onDismiss.run();
            }
        });
        if (m_placed) {
            // above the anchor's rect for TOP, else below it
            android.graphics.Rect rect = getAnchorRect(anchor);
            m_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            boolean above = (m_gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.TOP;
            int horizontal = android.view.Gravity.getAbsoluteGravity(m_gravity, anchor.getLayoutDirection()) & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
            int x = horizontal == android.view.Gravity.RIGHT ? rect.right - m_view.getMeasuredWidth() : rect.left;
            m_popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, above ? rect.top - m_view.getMeasuredHeight() : rect.bottom);
        } else {
            m_popup.showAsDropDown(anchor, xOffset(anchor), 0, m_gravity);
        }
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

    /**
     * The tooltip goes from the screen.
     */
    public void hide() {
        dismiss();
    }

    public void dismiss() {
        if (m_popup != null) {
            m_popup.dismiss();
        }
        m_state = State.DISMISSED;
    }
}
