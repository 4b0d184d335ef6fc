package atws.activity.base;

/**
 * Listen for collapse
 */
public interface CollapseListener {
    /**
     * result_ is the done listener's isReached answer for this activity.
     */
    void onCollapse(boolean result_);
}
