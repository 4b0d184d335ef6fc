package atws.impact.feedback;

/**
 * The rating the user picks for the feedback.
 */
public enum EmojIcon {
    LIKE, DISLIKE, SUGGESSTION
}
