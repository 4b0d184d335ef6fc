package atws.activity.navmenu;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseSingleFragmentActivity;
import links.LinksDescriptor;
import ssoserver.SsoAction;

/**
 * An item of the navigation menus: what it shows, and the page, screen, link or action it opens.
 */
public class NavMenuItem2 {
    private final String m_title;
    private final Integer m_icon;
    private final Class<? extends Fragment> m_fragmentClass;
    private final Intent m_intent;
    private final SsoAction m_ssoAction;
    private final LinksDescriptor m_link;
    private final String m_url;
    private final Runnable m_action;

    public NavMenuItem2(String title, Integer icon, Class<? extends Fragment> fragmentClass, Intent intent, SsoAction ssoAction, LinksDescriptor link, String url, Runnable action) {
        m_title = title;
        m_icon = icon;
        m_fragmentClass = fragmentClass;
        m_intent = intent;
        m_ssoAction = ssoAction;
        m_link = link;
        m_url = url;
        m_action = action;
    }

    public String title() {
        return m_title;
    }

    public Integer icon() {
        return m_icon;
    }

    /**
     * The icon of the item while it is the page that shows; the same icon, which the menu tints.
     */
    public Integer selectedIcon() {
        return m_icon;
    }

    public Class<? extends Fragment> fragmentClass() {
        return m_fragmentClass;
    }

    public Intent intent() {
        return m_intent;
    }

    public SsoAction ssoAction() {
        return m_ssoAction;
    }

    public LinksDescriptor link() {
        return m_link;
    }

    public String url() {
        return m_url;
    }

    public Runnable action() {
        return m_action;
    }

    /**
     * The activity shows what the item opens: its page, or its screen.
     */
    public boolean isActive(Activity activity) {
        if (m_fragmentClass != null) {
            return activity instanceof BaseSingleFragmentActivity && ((BaseSingleFragmentActivity<?>) activity).fragment() != null
                    && ((BaseSingleFragmentActivity<?>) activity).fragment().getClass() == m_fragmentClass;
        }
        return m_intent != null && m_intent.getComponent() != null && activity.getClass().getName().equals(m_intent.getComponent().getClassName());
    }
}
