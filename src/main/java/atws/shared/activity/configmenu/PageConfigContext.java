/*
 * Holds one menu item's description, built through overloads that all lead to the private
 * constructor, passing null or 0 for what they don't take. Only the full-width and compact flags
 * can change after construction. The getters give what each kind needs: title, value, key and icon
 * for actions and switches, and layout id with binder for VIEW items.
 */
package atws.shared.activity.configmenu;

import android.view.View;

import resources.StringResources;

/**
 * An item of a page's configuration menu: an action, a switch with its value, a separator, or a
 * layout that binds its own views.
 */
public class PageConfigContext<T> {
    private final String m_title;
    private final PageConfigType m_type;
    private final Runnable m_action;
    private final T m_value;
    private final String m_key;
    /**
     * 0 when the item has no icon; each overload without an icon passes 0.
     */
    private final int m_iconId;
    private final Runnable m_helpAction;
    /**
     * Non-zero only for items made by the layout constructor.
     */
    private final int m_layoutId;
    private final ViewBinder m_binder;
    /**
     * Set after construction, by the full-width constructor or setFullWidth; false by default.
     */
    private boolean m_fullWidth;
    /**
     * False by default, so an item keeps both margins unless setCompact(true) is called.
     */
    private boolean m_compact;

    private PageConfigContext(String title, PageConfigType type, Runnable action, T value, String key, int iconId, Runnable helpAction, int layoutId, ViewBinder binder) {
        m_title = title;
        m_type = type;
        m_action = action;
        m_value = value;
        m_key = key;
        m_iconId = iconId;
        m_helpAction = helpAction;
        m_layoutId = layoutId;
        m_binder = binder;
    }

    public PageConfigContext(PageConfigType type) {
        // Everything but the type stays null or 0, so run does nothing.
        this(null, type, null, null, null, 0, null, 0, null);
    }

    public PageConfigContext(String title, PageConfigType type, Runnable action, T value, String key) {
        this(title, type, action, value, key, 0, null, 0, null);
    }

    public PageConfigContext(String title, PageConfigType type, Runnable action, T value, String key, int iconId) {
        this(title, type, action, value, key, iconId, null, 0, null);
    }

    public PageConfigContext(String title, PageConfigType type, Runnable action, T value, String key, Runnable helpAction) {
        this(title, type, action, value, key, 0, helpAction, 0, null);
    }

    /**
     * A full-width item fills the menu's width.
     */
    public PageConfigContext(String title, PageConfigType type, Runnable action, T value, boolean fullWidth, String key, Runnable helpAction) {
        // The shared constructor leaves m_fullWidth false, so the flag is set after it.
        this(title, type, action, value, key, 0, helpAction, 0, null);
        m_fullWidth = fullWidth;
    }

    public PageConfigContext(int titleId, PageConfigType type, Runnable action, T value, String key, int iconId) {
        // The title text is looked up once, here, and kept as it was at construction.
        this(StringResources.getString(titleId), type, action, value, key, iconId, null, 0, null);
    }

    public PageConfigContext(int layoutId, ViewBinder binder, String key) {
        // Forces the VIEW type with no title, action or value, so run does nothing and the binder
        // draws the item.
        this(null, PageConfigType.VIEW, null, null, key, 0, null, layoutId, binder);
    }

    public String key() {
        return m_key;
    }

    public String title() {
        return m_title;
    }

    public PageConfigType type() {
        return m_type;
    }

    public T value() {
        return m_value;
    }

    public int iconId() {
        return m_iconId;
    }

    public int layoutId() {
        return m_layoutId;
    }

    public ViewBinder binder() {
        return m_binder;
    }

    /**
     * Runs the item's action, if it has one.
     */
    public void run() {
        if (m_action != null) {
            m_action.run();
        }
    }

    public boolean fullWidth() {
        return m_fullWidth;
    }

    /**
     * A compact separator has no margins above and below.
     */
    public boolean hasTopMargin() {
        return !m_compact;
    }

    /**
     * Follows the same flag as the top margin, so the two margins never differ.
     */
    public boolean hasBottomMargin() {
        return !m_compact;
    }

    public void setFullWidth(boolean fullWidth) {
        m_fullWidth = fullWidth;
    }

    public void setCompact(boolean compact) {
        m_compact = compact;
    }

    public enum PageConfigType {
        ACTION, SWITCH, SEPARATOR, FEEDBACK, VIEW
    }

    /**
     * Binds an item's own layout.
     */
    public interface ViewBinder {
        /**
         * The binder gets the page, through which its views can close the menu.
         */
        void bindView(View root, Configurable configurationActions);
    }
}
