package ob;

import java.util.List;

/**
 * A notification that the server pushes to the session, for the top screen to show: its title, its
 * message (HTML), the link that the message opens, the rule of how it displays and its actions.
 */
public class AsyncToastMessage {
    private final String m_title;
    private final String m_message;
    private final String m_link;
    private final String m_displayRule;
    private final List<Action> m_actions;

    public AsyncToastMessage(String title, String message, String link, String displayRule, List<Action> actions) {
        m_title = title;
        m_message = message;
        m_link = link;
        m_displayRule = displayRule;
        m_actions = actions;
    }

    public String title() {
        return m_title;
    }

    public String message() {
        return m_message;
    }

    public String link() {
        return m_link;
    }

    public String displayRule() {
        return m_displayRule;
    }

    public List<Action> actions() {
        return m_actions;
    }

    /**
     * An action of the notification: its caption and the link that it opens.
     */
    public static class Action {
        private final String m_caption;
        private final String m_url;

        public Action(String caption, String url) {
            m_caption = caption;
            m_url = url;
        }

        public String caption() {
            return m_caption;
        }

        public String url() {
            return m_url;
        }
    }
}
