package alertcore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import alerts.AConditionWrapper;
import alerts.AlertData;
import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.app.BaseTwsPlatform;
import condition.AlertCondition;
import control.AppContext;

/**
 * The alert of a screen's subscription: a new one, or one the server holds, loaded by its id.
 * The bound screen part hears each change of its state, where it is a View.
 */
public class AlertDelegate {
    private final ActivitySubscription<?> m_subscription;
    private final ActivitySubscription<?>.Holder m_holder;
    private AlertState m_state = new AlertState(State.NEW, null);
    private String m_keyClass;
    private Object m_key;

    public AlertDelegate(ActivitySubscription<?> subscription) {
        m_subscription = subscription;
        m_holder = subscription.new Holder();
    }

    public ActivitySubscription<?> subscription() {
        return m_subscription;
    }

    /**
     * Loads the alert of the id; null starts a new one. An alert already held is kept unless
     * forceInit; readResolve asks the server again for the one held.
     */
    public void load(Long id, boolean forceInit, boolean readResolve) {
        AlertData held = alert();
        boolean sameAlert = held != null && java.util.Objects.equals(id, held.alertId());
        if (sameAlert && !forceInit && !readResolve) {
            return;
        }
        if (id == null) {
            setAlert(new AlertData("", "", new ArrayList<>(), true, null, false), State.NEW, null);
            return;
        }
        setState(new AlertState(State.LOADING, null));
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "alert");
        request.put("alertId", Long.toString(id));
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            BaseTwsPlatform.runOnUiThread(() -> {
                if (data.containsKey("text")) {
                    setState(new AlertState(State.ERROR, data.get("text")));
                    return;
                }
                AlertUpdate alert = new AlertUpdate(data);
                ArrayList<AConditionWrapper> conditions = new ArrayList<>();
                for (Map<String, String> row : response.rows()) {
                    conditions.add(new AConditionWrapper(new AlertCondition.Builder().setType(row.get("TYPE")).setOperator(row.get("OPERATOR"))
                            .setValue(row.get("VALUE")).setConid(row.get("CONID").isEmpty() ? null : row.get("CONID")).setSymbol(row.get("SYMBOL"))));
                }
                setAlert(new AlertData(alert.name(), alert.message(), conditions, alert.active(), id, alert.repeat()), State.LOADED, alert);
            });
        });
    }

    /**
     * The alert changes; the subclasses take it for editing.
     */
    protected void setAlert(AlertData alert, State state, AlertUpdate update) {
        m_holder.set(alert);
        setState(new AlertState(state, null));
    }

    public AlertData alert() {
        return (AlertData) m_holder.get();
    }

    protected void setState(AlertState state) {
        m_state = state;
        notifyView();
    }

    protected void notifyView() {
        ActivityDelegate view = m_subscription.getContainer();
        if (view instanceof View) {
            ((View) view).onAlertChanged(this);
        }
    }

    public AlertState getState() {
        return m_state;
    }

    /**
     * Holds the alert while the screen is made anew.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivitySubscription<T>.Holder getHolder() {
        return (ActivitySubscription<T>.Holder) m_holder;
    }

    /**
     * The class of the screen that the alert is edited for, and what that screen keyed it by.
     */
    public void setKey(String keyClass, Object key) {
        m_keyClass = keyClass;
        m_key = key;
    }

    public String keyClass() {
        return m_keyClass;
    }

    public enum State {
        NEW, LOADING, LOADED, SAVING, SAVED, ERROR
    }

    /**
     * Where the alert is: new, loading, loaded, saving, saved, or failed with the server's text.
     */
    public static class AlertState {
        private final State m_state;
        private final String m_error;

        public AlertState(State state, String error) {
            m_state = state;
            m_error = error;
        }

        public State state() {
            return m_state;
        }

        public String error() {
            return m_error;
        }
    }

    /**
     * A screen part that shows the alert.
     */
    public interface View {
        void onAlertChanged(AlertDelegate delegate);
    }
}
