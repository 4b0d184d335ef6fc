/*
 * By default feedback is allowed only when both the feature flag is on and the app context permits
 * it.
 */
package atws.activity.base;

import control.AppContext;
import control.AppFeatures;

public interface FeedbackSupport {
    default boolean allowFeedback () {
        return AppFeatures.feedbackEnabled() && AppContext.instance().isFeedbackAllowed();
    }
}
