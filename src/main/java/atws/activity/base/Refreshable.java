package atws.activity.base;

/**
 * Something that can be refreshed.
 */
public interface Refreshable {
    /**
     * Takes no arguments and returns nothing; the implementer decides what to reload.
     */
    void refresh();
}
