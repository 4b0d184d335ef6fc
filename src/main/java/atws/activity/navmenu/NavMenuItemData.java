package atws.activity.navmenu;

/**
 * A menu row of a type, with the item it opens; rows such as dividers have none.
 */
public class NavMenuItemData implements NavMenuItem {
    private final Type m_type;
    private final NavMenuItem2 m_item;

    public NavMenuItemData(Type type, NavMenuItem2 item) {
        m_type = type;
        m_item = item;
    }

    @Override
    public Type type() {
        return m_type;
    }

    public NavMenuItem2 item() {
        return m_item;
    }
}
