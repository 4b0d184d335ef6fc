package history;

/**
 * Whether a time series request asks for the current bars or for those before the loaded ones.
 */
public enum TimeSeriesPan {
    NONE, BACKWARD;

    public boolean isPan() {
        return this != NONE;
    }
}
