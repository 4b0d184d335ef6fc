/*
 * Tests the second factor choice during a login as erin. chooseSecondFactor submits the
 * credentials, waits for the selection sheet and taps the factor at a given position after
 * checking its label. Choosing sms completes the login directly. Choosing the authenticator opens
 * LorvaViaActivity for a result, where the user first registers and then authenticates with a PIN.
 * Its RESULT_OK is then handed back to the login screen.
 */
package atws.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.lorvavia.LorvaViaActivity;
import atws.activity.lorvavia.CustomerVerificationTest;
import atws.app.R;
import atws.shared.activity.login.SelectAuthFragment;
import control.AppContext;

public class SecondFactorTest extends SessionTestBase {

    /**
     * Logs erin in on the login screen and taps the second factor at the position.
     */
    private LoginActivity chooseSecondFactor(int position, String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("erin");
        ((EditText) login.findViewById(R.id.login_password)).setText("erin123");
        login.findViewById(R.id.login_button).performClick();

        // The sheet is awaited because it appears only after the server has answered the submitted
        // credentials.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("select_auth") != null);
        SelectAuthFragment sheet = (SelectAuthFragment) login.getSupportFragmentManager().findFragmentByTag("select_auth");
        RecyclerView factors = sheet.requireView().findViewById(R.id.second_factor_list);
        // Measuring and laying out the list makes RecyclerView create its holders; without that,
        // findViewHolderForAdapterPosition returns null.
        factors.measure(0, 0);
        factors.layout(0, 0, 400, 400);
        assertEquals(2, factors.getAdapter().getItemCount());
        TextView factor = (TextView) factors.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, factor.getText().toString());
        AppClient.getInstance().lastLoginTime = 0; // the user takes more than the second between attempts
        factor.performClick();
        return login;
    }

    @Test
    public void userChoosesTheSecondFactorTheServerAsksFor() throws Exception {
        LoginActivity login = chooseSecondFactor(1, "sms");

        await(() -> AppContext.instance().isLoggedIn());
        assertEquals("erin", AppClient.getInstance().getUsername());
        await(() -> login.getSupportFragmentManager().findFragmentByTag("select_auth") == null);
        // The login must finish with no failure recorded by the session handler.
        assertNull(AppClient.getInstance().getSessionHandler().lastFailure());
    }

    @Test
    public void authenticatorRegistersThenConfirmsTheLogin() throws Exception {
        LoginActivity login = chooseSecondFactor(0, "authenticator");
        // The authenticator is started for a result, so its intent is taken from the record of
        // activities started for a result.
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        LorvaViaActivity authenticator = Robolectric.buildActivity(LorvaViaActivity.class, opened).setup().get();
        View register = authenticator.findViewById(R.id.ib_key_register_container);
        View authenticate = authenticator.findViewById(R.id.ib_key_authenticate_button);
        // Before registration only the register controls are visible; authenticate and banking
        // stay hidden.
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.GONE, authenticate.getVisibility());
        assertEquals(View.GONE, authenticator.findViewById(R.id.ib_key_banking_button).getVisibility());

        authenticator.findViewById(R.id.ib_key_register_button).performClick();
        CustomerVerificationTest.enterPin(authenticator, "1234");
        // Once the PIN is entered, registration is hidden and authentication becomes available.
        assertEquals(View.GONE, register.getVisibility());
        assertEquals(View.VISIBLE, authenticate.getVisibility());

        authenticate.performClick();
        CustomerVerificationTest.enterPin(authenticator, "1234");
        assertTrue(authenticator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(authenticator).getResultCode());

        // Passing RESULT_OK back to the login screen is what completes the login.
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null);
        await(() -> AppContext.instance().isLoggedIn());
        assertEquals("erin", AppClient.getInstance().getUsername());
    }
}
