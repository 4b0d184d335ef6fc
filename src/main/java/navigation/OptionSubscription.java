package navigation;

/**
 * A subscription of option data, which may need the user's option trading permission first.
 */
public interface OptionSubscription {
    void requestPermissions();
}
