package tooltip;

import android.view.View;

import atws.impact.feedback.EmojIcon;

/**
 * Shows one tooltip at a time at its anchor, and hands the icon the user picks in it to the data's
 * listener.
 */
public class ToolTipHandler {
    private TooltipBase m_shown;

    public void show(TooltipBase tooltip, View anchor) {
        dismiss();
        m_shown = tooltip;
        tooltip.show(anchor);
    }

    public void dismiss() {
        if (m_shown != null) {
            m_shown.dismiss();
            m_shown = null;
        }
    }

    /**
     * What a tooltip of icons does with the one picked.
     */
    public static class ToolTipData {
        private final IconListener m_listener;

        public ToolTipData(IconListener listener) {
            m_listener = listener;
        }

        public void onIcon(EmojIcon icon) {
            m_listener.onIcon(icon);
        }
    }

    public interface IconListener {
        void onIcon(EmojIcon icon);
    }
}
