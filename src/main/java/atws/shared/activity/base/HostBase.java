package atws.shared.activity.base;

import android.app.Activity;

import atws.shared.app.AppHandler;

/**
 * A subscription whose screen goes through states, one at a time: a state starts when it takes
 * the host's turn (dismiss(), which ends the state before it) and ends when it is canceled.
 */
public abstract class HostBase<T extends Activity> extends ShowStateSubscription<T> {
    /**
     * How long an hourglass waits before it gives up.
     */
    public static final long LONG_WAIT_MILLIS = 20000L;

    private State m_state;

    public HostBase(SubscriptionKey key) {
        super(key);
    }

    /**
     * The hourglass shows or hides; a screen that shows a busy sign overrides this.
     */
    public void onHourglass(boolean shown, boolean barsVisible) {
    }

    /**
     * A state of the host's screen.
     */
    public abstract class State {

        public void onStart() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        /**
         * This state takes the host's turn: the state before it is canceled, and this one starts.
         */
        public void dismiss() {
            State previous;
            synchronized (HostBase.this) {
                previous = m_state;
                m_state = this;
            }
            if (previous != null && previous != this) {
                previous.onStop();
            }
            onStart();
        }

        /**
         * Ends the state if it is the host's.
         *
         * @return whether it was.
         */
        public boolean cancelAndStop() {
            synchronized (HostBase.this) {
                if (m_state != this) {
                    return false;
                }
                m_state = null;
            }
            onStop();
            return true;
        }
    }

    /**
     * The screen shows it is busy; after a long wait the callback runs and the hourglass ends.
     */
    public class Hourglass extends State {
        private final boolean m_barsVisible;
        private final Runnable m_onLongWait;
        private final Runnable m_timeout = new Runnable() {
            @Override
            public void run() {
                if (cancelAndStop() && m_onLongWait != null) {
                    m_onLongWait.run();
                }
            }
        };

        public Hourglass(boolean barsVisible, Runnable onLongWaitCallback) {
            m_barsVisible = barsVisible;
            m_onLongWait = onLongWaitCallback;
        }

        @Override
        public void onStart() {
            onHourglass(true, m_barsVisible);
            AppHandler.getInstance().postDelayed(m_timeout, LONG_WAIT_MILLIS);
        }

        @Override
        public void onStop() {
            AppHandler.getInstance().removeCallbacks(m_timeout);
            onHourglass(false, m_barsVisible);
        }
    }
}
