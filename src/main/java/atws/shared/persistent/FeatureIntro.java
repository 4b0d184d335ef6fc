package atws.shared.persistent;

import encoding.FieldRecord;

/**
 * The intros of new features, each shown once. Stored fields: 1 = name, 2 = state, 3 = the time
 * it was last shown.
 */
public enum FeatureIntro {
    CRYPTO(2), CRYPTO_PLUS(1);

    public enum State {
        STATE_INITIAL, STATE_TO_BE_SHOWN, STATE_SHOWN
    }

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final int m_priority;
    private State m_state = State.STATE_INITIAL;
    private long m_shownTime;

    FeatureIntro(int priority) {
        m_priority = priority;
    }

    public int priority() {
        return m_priority;
    }

    public State state() {
        return m_state;
    }

    /**
     * Setting STATE_SHOWN records the time.
     */
    public void state(State state) {
        m_state = state;
        if (state == State.STATE_SHOWN) {
            m_shownTime = System.currentTimeMillis();
        }
    }

    /**
     * An intro is shown at most once.
     */
    public boolean canBeShown() {
        return m_state != State.STATE_SHOWN;
    }

    public boolean need24HourWait() {
        return true;
    }

    public boolean wasShownLessThan24hAgo() {
        return m_shownTime > 0 && System.currentTimeMillis() - m_shownTime < DAY_MS;
    }

    /**
     * A new user has the feature from the start: the intro counts as never displayed.
     */
    public void applyDefaultsForNewUser() {
        m_shownTime = 0;
    }

    public void applyDefaultsForUpgradeUser() {
        m_shownTime = 0;
    }

    public String encode() {
        FieldRecord fields = new FieldRecord();
        fields.setString(1, name());
        fields.setString(2, m_state.name());
        fields.setLong(3, m_shownTime);
        return fields.encode();
    }

    public void init(FieldRecord fields) {
        for (State state : State.values()) {
            if (state.name().equals(fields.getString(2))) {
                m_state = state;
            }
        }
        m_shownTime = fields.getLong(3);
    }
}
