package c8;

/**
 * Names a screen by its activity class.
 */
public class ActivityDescription<T> implements Description {
    private final Class<T> m_activityClass;

    public ActivityDescription(Class<T> activityClass) {
        m_activityClass = activityClass;
    }

    public Class<T> activityClass() {
        return m_activityClass;
    }
}
