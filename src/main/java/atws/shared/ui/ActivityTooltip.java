package atws.shared.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import atws.activity.base.BaseActivity;
import atws.shared.ui.tooltip.Tooltip;

/**
 * The tooltips of a screen, shown one after the other at the views they point at. The screen's
 * saved state keeps which kind was shown, by its priority level.
 */
public abstract class ActivityTooltip {
    private static final String SHOWN_KEY = "atws.tooltip.shown.priority";

    protected final Activity mActivity;
    private final View m_contentView;
    private Tooltip m_tooltip;
    private int m_index;

    public ActivityTooltip(BaseActivity<?> activity, View contentView) {
        mActivity = activity;
        m_contentView = contentView;
    }

    public abstract List<TooltipData> items();

    public abstract Tooltip createTooltip(TooltipData data);

    public abstract int priorityLevel();

    public boolean isFocusable() {
        return false;
    }

    /**
     * Shows the next item whose view is on the screen; false when none is left.
     */
    public boolean show() {
        List<TooltipData> items = items();
        while (m_index < items.size()) {
            TooltipData item = items.get(m_index++);
            View anchor = m_contentView.findViewById(item.anchorId());
            Tooltip tooltip = anchor == null ? null : createTooltip(item);
            if (tooltip != null) {
                m_tooltip = tooltip;
                tooltip.setFocusable(isFocusable());
                tooltip.show(anchor);
                return true;
            }
        }
        return false;
    }

    public Tooltip tooltip() {
        return m_tooltip;
    }

    public void closeTooltip() {
        if (m_tooltip != null) {
            m_tooltip.dismiss();
            m_tooltip = null;
        }
    }

    public void saveState(Bundle outState) {
        if (m_tooltip != null) {
            outState.putInt(SHOWN_KEY, priorityLevel());
        }
    }

    /**
     * The saved state says a tooltip of the priority level was showing.
     */
    public static boolean isShown(Bundle savedInstanceState, int priorityLevel) {
        return savedInstanceState != null && savedInstanceState.getInt(SHOWN_KEY, -1) == priorityLevel;
    }
}
