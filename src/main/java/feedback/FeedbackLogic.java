package feedback;

import atws.activity.base.BaseActivity;
import atws.impact.feedback.EmojIcon;

/**
 * A screen's feedback: the user's rating, the screen and where it was given go with it.
 */
public class FeedbackLogic {
    private final BaseActivity<?> m_activity;

    public FeedbackLogic(BaseActivity<?> activity) {
        m_activity = activity;
    }

    /**
     * The feedback names where it was given, the screen and the rating.
     */
    public void start(EmojIcon rating, String source) {
        String screen = m_activity.screenNameForFeedback();
        String text = (screen == null ? source : source + " / " + screen) + (rating == null ? "" : ": " + rating);
        FeedbackLauncher.launch(m_activity, text);
    }
}
