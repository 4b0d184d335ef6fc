package atws.activity.base;

/**
 * Supplies custom base logic.
 */
public interface BaseLogicProvider {

    BaseActivityLogic baseLogic();

    /**
     * Tells whether the header shows its FYI button.
     */
    boolean showHeaderFyiButton();
}
