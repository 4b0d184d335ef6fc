package atws.activity.base;

/**
 * Supplies custom base logic.
 */
public interface BaseLogicProvider {

    BaseLogic baseLogic();

    /**
     * Tells whether the header shows its FYI button.
     */
    boolean showHeaderFyiButton();
}
