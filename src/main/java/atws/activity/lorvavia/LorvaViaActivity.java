/*
 * Two modes chosen by the launch intent. With verification parameters, it stores a verification
 * model in ModelStorage and hands PIN entries and alert clicks to a controller. Otherwise it shows
 * the entry-point fragment, whose buttons depend on whether DeviceAuthenticator has the user
 * registered. Register and authenticate open a PIN fragment with different request codes, and
 * onPinEntered routes on those codes. A successful unlock returns RESULT_OK to the caller, which
 * LoginActivity treats as confirmation to log in with the authenticator.
 */
package atws.activity.lorvavia;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.login.LorvaViaEntryPointFragment;
import device.DeviceAuthenticator;
import ibkeymodel.CustomerVerificationModel;
import ibkeymodel.ModelStorage;
import lorvavia.customer.LorvaViaCustomerVerificationController;
import resources.StringResources;

/**
 * The authenticator's screen. Opened with customer verification parameters it verifies the
 * customer with the PIN. Otherwise it is the authenticator's entry point for a login: the user
 * registers this device with a PIN, then authenticates with it, and the screen ends with success.
 */
public class LorvaViaActivity extends BaseActivity implements LorvaViaEntryPointFragment.LorvaViaEntryPointListener {
    /**
     * The user whose authenticator this is, for the entry point.
     */
    public static final String EXTRA_USER = "atws.lorvavia.user";
    /**
     * The presence of this extra, not its value, selects verification mode.
     */
    public static final String EXTRA_CUSTOMER_VERIFICATION = "atws.customer_verification.params";
    static final int CUSTOMER_VERIFICATION_MODEL = 1;
    /**
     * Request codes handed to the PIN fragment and returned to onPinEntered, telling a
     * registration PIN from an authentication PIN.
     */
    private static final int REGISTER_PIN = 1;
    private static final int AUTHENTICATE_PIN = 2;
    /**
     * Tag that lets a recreated screen find its existing entry-point fragment instead of adding a
     * second one.
     */
    private static final String ENTRY_POINT = "lorvavia_entry_point";

    /**
     * Non-null only in verification mode, which is how onPinEntered, onAlertButtonClicked and
     * onDestroy tell the modes apart.
     */
    private LorvaViaFragmentController<?> m_controller;
    private LorvaViaEntryPointFragment m_entryPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvavia);
        if (getIntent().hasExtra(EXTRA_CUSTOMER_VERIFICATION)) {
            // A new verification starts with a new model; a recreated screen finds its model.
            if (savedInstanceState == null || ModelStorage.instance().get(CUSTOMER_VERIFICATION_MODEL) == null) {
                ModelStorage.instance().put(CUSTOMER_VERIFICATION_MODEL, new CustomerVerificationModel());
            }
            m_controller = new LorvaViaCustomerVerificationController(savedInstanceState, this, CUSTOMER_VERIFICATION_MODEL);
        } else {
            m_entryPoint = (LorvaViaEntryPointFragment) getSupportFragmentManager().findFragmentByTag(ENTRY_POINT);
            if (m_entryPoint == null) {
                m_entryPoint = new LorvaViaEntryPointFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.lorvavia_content, m_entryPoint, ENTRY_POINT).commitNow();
            }
            // The listener is set again on a found fragment because a recreated activity is a new
            // instance.
            m_entryPoint.setOnLorvaViaEntryPointFragmentListener(this);
            updateEntryPoint();
        }
    }

    @Override
    protected void onDestroy() {
        if (m_controller != null) {
            // Releases the controller with the screen in verification mode.
            m_controller.destroy();
        }
        super.onDestroy();
    }

    private String user() {
        return getIntent().getStringExtra(EXTRA_USER);
    }

    /**
     * A device not registered yet offers to register; a registered one offers to authenticate.
     */
    private void updateEntryPoint() {
        boolean registered = DeviceAuthenticator.instance().isRegistered(user());
        m_entryPoint.setButtonFlags(registered ? LorvaViaEntryPointFragment.AUTHENTICATE : LorvaViaEntryPointFragment.REGISTER);
    }

    public void showProgress(boolean shown) {
        findViewById(R.id.lorvavia_progress).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public boolean isProgressShown() {
        return findViewById(R.id.lorvavia_progress).getVisibility() == View.VISIBLE;
    }

    void onPinEntered(int requestCode, String pin) {
        if (m_controller != null) {
            m_controller.onPinEntered(requestCode, pin);
        } else if (requestCode == REGISTER_PIN) {
            // After registering, the entry point is refreshed, so it now offers authentication.
            DeviceAuthenticator.instance().register(user(), pin);
            updateEntryPoint();
        } else if (DeviceAuthenticator.instance().unlock(user(), pin)) {
            // Only a correct PIN ends the screen with success; a wrong one keeps it open behind an
            // alert.
            setResult(RESULT_OK);
            finish();
        } else {
            LorvaViaAlertFragment.show(this, LorvaViaFragmentController.ERROR_ALERT, null,
                    StringResources.getString(R.string.LORVAVIA_WRONG_PIN), 0, android.R.string.ok, 0);
        }
    }

    void onAlertButtonClicked(int alertId) {
        // In entry-point mode, alert buttons have no further effect here.
        if (m_controller != null) {
            m_controller.onAlertButtonClicked(alertId);
        }
    }

    public void finishAndRemoveFromRecentsList() {
        finishAndRemoveTask();
    }

    @Override
    public void onRegisterClicked() {
        LorvaViaPinFragment.show(this, 4, true, REGISTER_PIN, R.string.LORVAVIA_CHOOSE_PIN, R.string.LORVAVIA_REGISTER);
    }

    @Override
    public void onRegisterBadgeClicked() {
        // The badge leads to the same registration PIN prompt as the register button.
        onRegisterClicked();
    }

    @Override
    public void onAuthenticateClicked() {
        LorvaViaPinFragment.show(this, 4, true, AUTHENTICATE_PIN, R.string.LORVAVIA_ENTER_PIN, R.string.LORVAVIA_AUTHENTICATE);
    }

    /**
     * The login's entry point offers no banking.
     */
    @Override
    public void onBankingClicked() {
    }
}
