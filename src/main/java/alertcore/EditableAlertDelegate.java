package alertcore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import alertfilter.AlertFilter;
import alerts.AConditionWrapper;
import alerts.AlertData;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.app.BaseTwsPlatform;
import condition.AlertCondition;
import condition.ConditionType;
import control.AppContext;

/**
 * An alert that the user edits: its name, message, conditions and options, saved to the server.
 * While the alert has an id (or the listener subscribes automatically), the editor hears the
 * server's updates of it.
 */
public class EditableAlertDelegate extends AlertDelegate {
    private final EditableAlertListener m_listener;
    private final List<Integer> m_alertIds = new ArrayList<>();
    private String m_title = "";
    private String m_message = "";
    private ArrayList<AConditionWrapper> m_conditions = new ArrayList<>();
    private AlertFilter m_filter = new AlertFilter(true, false);
    private AlertFilter m_selection = m_filter;
    private Long m_alertId;
    private AlertUpdate m_update;
    private String m_updatesRequest;
    private boolean m_subscribed;

    public EditableAlertDelegate(ActivitySubscription<?> subscription) {
        super(subscription);
        m_listener = (EditableAlertListener) subscription;
    }

    @Override
    protected void setAlert(AlertData alert, State state, AlertUpdate update) {
        m_title = alert.name();
        m_message = alert.message();
        m_conditions = new ArrayList<>(alert.conditions());
        m_filter = new AlertFilter(alert.active(), alert.repeat());
        m_selection = m_filter;
        m_alertId = alert.alertId();
        if (update != null) {
            m_update = update;
        }
        super.setAlert(alert, state, update);
        if (m_subscribed) {
            subscribe();
        }
    }

    /**
     * Edits the alert given, e.g. a new one that another screen filled in.
     */
    public void edit(AlertData alert) {
        setAlert(alert, alert.alertId() == null ? State.NEW : State.LOADED, null);
    }

    /**
     * The editor takes the held alert again, dropping the user's changes.
     */
    public void reset() {
        AlertData alert = alert();
        if (alert != null) {
            setAlert(alert, getState().state(), null);
        }
    }

    public AlertFilter getFilter() {
        return m_filter;
    }

    public AlertFilter getSelection() {
        return m_selection;
    }

    public void setSelection(AlertFilter selection) {
        m_selection = selection;
    }

    /**
     * Which options the user may change: an alert only on times can't repeat, as a time passes
     * once.
     */
    public boolean[] getEnabledFlags() {
        boolean onlyTimes = !m_conditions.isEmpty();
        for (AConditionWrapper condition : m_conditions) {
            onlyTimes &= condition.condition().type() == ConditionType.TIME;
        }
        return new boolean[]{true, !onlyTimes};
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String title() {
        return m_title;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public String message() {
        return m_message;
    }

    public List<AConditionWrapper> conditions() {
        return m_conditions;
    }

    /**
     * Puts the condition at the index; at the end of the list it is added.
     */
    public void setCondition(int index, AlertCondition.Builder condition) {
        if (index >= 0 && index < m_conditions.size()) {
            m_conditions.set(index, new AConditionWrapper(condition));
        } else {
            m_conditions.add(new AConditionWrapper(condition));
        }
        notifyView();
    }

    public Long alertId() {
        return m_alertId;
    }

    public void setAlertId(Long alertId) {
        load(alertId, true, false);
    }

    /**
     * The ids of the alerts this editor saved.
     */
    public List<Integer> getAlertIds() {
        return m_alertIds;
    }

    public AlertUpdate update() {
        return m_update;
    }

    public void setUpdate(AlertUpdate update) {
        m_update = update;
        notifyView();
    }

    /**
     * The editor hears the alert's updates from now on; one that has no id yet once it has one.
     */
    public void subscribe() {
        m_subscribed = true;
        if (m_updatesRequest != null || (m_alertId == null && !m_listener.isAutoSubscribe())) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "alerts");
        m_updatesRequest = AppContext.instance().sendRequest(request, response -> {
            for (Map<String, String> row : response.rows()) {
                AlertUpdate update = new AlertUpdate(row);
                if (m_alertId != null && update.id() == m_alertId) {
                    BaseTwsPlatform.runOnUiThread(() -> m_listener.setUpdate(update));
                }
            }
        });
    }

    public void unsubscribe() {
        m_subscribed = false;
        if (m_updatesRequest != null) {
            AppContext.instance().cancelRequest(m_updatesRequest);
            m_updatesRequest = null;
        }
    }

    /**
     * Sends the alert to the server with the options selected, or those of overrideFilter. The
     * server's refusal leaves the editor open with its text; once saved, the callback runs and,
     * with finish, the screen closes.
     */
    public void save(boolean launchStatusLoader, AlertFilter overrideFilter, boolean finish, Boolean adminMsgFlag, Runnable saveCallback) {
        AlertFilter filter = overrideFilter != null ? overrideFilter : m_selection;
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "saveAlert");
        request.put("alertId", m_alertId == null ? "" : Long.toString(m_alertId));
        request.put("name", m_title);
        request.put("message", m_message);
        request.put("active", Boolean.toString(filter.get(AlertFilter.ACTIVE)));
        request.put("repeat", Boolean.toString(filter.get(AlertFilter.REPEAT)));
        StringBuilder conditions = new StringBuilder();
        for (AConditionWrapper condition : m_conditions) {
            conditions.append(conditions.length() == 0 ? "" : ";").append(condition.condition().encode());
        }
        request.put("conditions", conditions.toString());
        if (adminMsgFlag != null) {
            request.put("adminMessage", adminMsgFlag.toString());
        }
        if (launchStatusLoader) {
            setState(new AlertState(State.SAVING, null));
        }
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            BaseTwsPlatform.runOnUiThread(() -> {
                if (data.containsKey("text")) {
                    setState(new AlertState(State.ERROR, data.get("text")));
                    return;
                }
                m_alertId = Long.parseLong(data.get("alertId"));
                m_alertIds.add(m_alertId.intValue());
                if (m_subscribed) {
                    subscribe();
                }
                m_filter = filter;
                setState(new AlertState(State.SAVED, null));
                if (saveCallback != null) {
                    saveCallback.run();
                }
                Activity activity = subscription().activity();
                if (finish && activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        });
    }
}
