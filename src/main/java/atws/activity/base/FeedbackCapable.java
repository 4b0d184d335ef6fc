/*
 * Adds to FeedbackSupport the hooks that set up feedback listeners and decide whether the feedback
 * button shows.
 */
package atws.activity.base;

public interface FeedbackCapable extends FeedbackSupport {
    void setupFeedbackListeners();
    boolean showFeedbackButton();
}
