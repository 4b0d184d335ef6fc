package control;

/**
 * What a line drawn over a chart stands for.
 */
public enum LineKind {
    ORDER, POSITION, ALERT
}
