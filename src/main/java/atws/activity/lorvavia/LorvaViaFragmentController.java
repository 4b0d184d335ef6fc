package atws.activity.lorvavia;

import android.app.Activity;
import android.os.Bundle;

import ibkeymodel.ModelStorage;
import utils.LoggerFactory;

/**
 * Drives one of the authenticator's tasks on the LorvaVia screen: it asks for the PIN, shows the
 * progress while its model works, and shows the model's outcome as an alert. The model lives in
 * the model storage under the controller's model id, so it outlives the screen.
 */
public abstract class LorvaViaFragmentController<M> {
    /**
     * The id of the alert that shows an error.
     */
    public static final int ERROR_ALERT = 1;

    protected final LoggerFactory logger = new LoggerFactory(getClass().getSimpleName());
    private final LorvaViaActivity m_activity;
    private final int m_modelId;

    /**
     * @param savedState the state of the screen this one replaces, or null for a new task.
     */
    protected LorvaViaFragmentController(Bundle savedState, LorvaViaActivity activity, int modelId) {
        m_activity = activity;
        m_modelId = modelId;
        attachModelListener();
    }

    public abstract void attachModelListener();

    public abstract void detachModelListener();

    public abstract String modelTag();

    public abstract M lookupModel();

    /**
     * The PIN the user entered for the request.
     */
    public abstract void onRequestPinResult(int requestCode, int resultCode, String pin);

    public M model() {
        return lookupModel();
    }

    public ModelStorage modelStorage() {
        return ModelStorage.instance();
    }

    public int modelId() {
        return m_modelId;
    }

    public LorvaViaActivity lorvaViaActivity() {
        return m_activity;
    }

    public void requestPin(int digits, boolean cancelable, int requestCode, int titleId, int buttonId) {
        LorvaViaPinFragment.show(m_activity, digits, cancelable, requestCode, titleId, buttonId);
    }

    /**
     * A PIN entered in the prompt: the controller takes it, and the progress shows while the work
     * it started runs.
     */
    void onPinEntered(int requestCode, String pin) {
        boolean idle = noProgressShown();
        onRequestPinResult(requestCode, Activity.RESULT_OK, pin);
        if (idle) {
            m_activity.showProgress(true);
        }
    }

    public boolean noProgressShown() {
        return !m_activity.isProgressShown();
    }

    public void dismissProgress() {
        m_activity.showProgress(false);
    }

    public void showError(String message) {
        showAlert(ERROR_ALERT, null, message, 0, android.R.string.ok, 0);
    }

    /**
     * @param imageId the alert's image, 0 for none.
     * @param button2Id the second button's label, 0 for none.
     */
    public void showAlert(int alertId, String title, String message, int imageId, int buttonId, int button2Id) {
        LorvaViaAlertFragment.show(m_activity, alertId, title, message, imageId, buttonId, button2Id);
    }

    /**
     * An alert's button ends the task.
     */
    public void onAlertButtonClicked(int alertId) {
        m_activity.finish();
    }

    void destroy() {
        detachModelListener();
    }
}
