package ha;

import java.util.List;

import ob.AsyncToastMessage;

/**
 * A notification of the account management portal, named by its id; its link opens the portal's
 * page, with the link's caption on the button.
 */
public class PortalNotification extends AsyncToastMessage {
    private final String m_id;
    private final String m_linkCaption;

    public PortalNotification(String id, String title, String message, String link, String linkCaption, List<Action> actions) {
        super(title, message, link, null, actions);
        m_id = id;
        m_linkCaption = linkCaption;
    }

    public String id() {
        return m_id;
    }

    public String linkCaption() {
        return m_linkCaption;
    }
}
