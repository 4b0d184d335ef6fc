/*
 * Tests the customer verification flow of LorvaViaActivity for a logged-in user with a registered
 * device PIN. openVerification starts the screen with a verification bundle. enterPin fills and
 * confirms the PIN prompt, and SecondFactorTest also uses it. alert waits for the result dialog. A
 * wrong PIN gets an error alert, and the right one gets the confirmation; confirming either alert
 * finishes the screen.
 */
package atws.activity.lorvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.connection.connect.ConnectionType;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.app.R;
import control.AppContext;
import device.DeviceAuthenticator;
import login.Credentials;

public class CustomerVerificationTest extends SessionTestBase {

    /**
     * Types the PIN into the screen's PIN prompt and taps its button.
     */
    public static void enterPin(LorvaViaActivity activity, String pin) {
        // Idling first lets the PIN fragment be attached; idling after the click runs the work it
        // posted, so callers can check the outcome at once.
        shadowOf(Looper.getMainLooper()).idle();
        LorvaViaPinFragment prompt = (LorvaViaPinFragment) activity.getSupportFragmentManager().findFragmentByTag(LorvaViaPinFragment.TAG);
        AlertDialog dialog = (AlertDialog) prompt.requireDialog();
        ((EditText) dialog.findViewById(R.id.lorvavia_pin)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LorvaViaActivity openVerification() {
        Bundle params = new Bundle();
        // The user id matches the one registered with the device authenticator in the test below.
        params.putString("custVerifyCode", "C-42");
        params.putString("timestampForHash", "1765900000");
        params.putString("userId", "alice");
        Intent intent = new Intent(atws.shared.app.AppContext.instance().context(), LorvaViaActivity.class)
                .putExtra(LorvaViaActivity.EXTRA_CUSTOMER_VERIFICATION, params);
        return Robolectric.buildActivity(LorvaViaActivity.class, intent).setup().get();
    }

    private static AlertDialog alert(LorvaViaActivity activity) throws InterruptedException {
        // Waits for the alert fragment, since it appears only after the PIN has been checked.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(LorvaViaAlertFragment.TAG) != null);
        return (AlertDialog) ((LorvaViaAlertFragment) activity.getSupportFragmentManager().findFragmentByTag(LorvaViaAlertFragment.TAG)).requireDialog();
    }

    @Test
    public void customerVerifiesWithThePinAndAWrongPinIsRefused() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn());
        // Registers 2468 as alice's PIN, so 1111 is refused below and 2468 is accepted.
        DeviceAuthenticator.instance().register("alice", "2468");

        LorvaViaActivity wrong = openVerification();
        enterPin(wrong, "1111");
        AlertDialog error = alert(wrong);
        assertEquals("The PIN is wrong.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // No progress indicator is left showing once the refusal is displayed.
        assertFalse(wrong.isProgressShown());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper has to run before the finish from the button is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wrong.isFinishing());

        LorvaViaActivity verification = openVerification();
        enterPin(verification, "2468");
        AlertDialog verified = alert(verification);
        assertEquals("You may now continue with the broker's representative.",
                ((TextView) verified.findViewById(android.R.id.message)).getText().toString());
        verified.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(verification.isFinishing());
    }
}
