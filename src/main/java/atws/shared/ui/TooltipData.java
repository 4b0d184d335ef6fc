package atws.shared.ui;

/**
 * One tooltip of a screen: the view it points at, its text, its two buttons' captions and actions,
 * where it shows, and its name in the logs.
 */
public class TooltipData {
    private final int m_anchorId;
    private final String m_description;
    private final String m_secondaryText;
    private final String m_primaryText;
    private final int m_gravity;
    private final boolean m_showButtons;
    private final Runnable m_secondaryAction;
    private final Runnable m_primaryAction;
    private final String m_name;

    public TooltipData(int anchorId, String description, String secondaryText, String primaryText, int gravity, boolean showButtons,
                       Runnable secondaryAction, Runnable primaryAction, String name) {
        m_anchorId = anchorId;
        m_description = description;
        m_secondaryText = secondaryText;
        m_primaryText = primaryText;
        m_gravity = gravity;
        m_showButtons = showButtons;
        m_secondaryAction = secondaryAction;
        m_primaryAction = primaryAction;
        m_name = name;
    }

    public int anchorId() {
        return m_anchorId;
    }

    public String description() {
        return m_description;
    }

    public String secondaryText() {
        return m_secondaryText;
    }

    public String primaryText() {
        return m_primaryText;
    }

    public int gravity() {
        return m_gravity;
    }

    public boolean showButtons() {
        return m_showButtons;
    }

    public Runnable secondaryAction() {
        return m_secondaryAction;
    }

    public Runnable primaryAction() {
        return m_primaryAction;
    }

    public String name() {
        return m_name;
    }
}
