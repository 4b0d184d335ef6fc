package atws.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.app.R;
import atws.shared.activity.login.SelectAuthFragment;
import control.AppContext;

public class SecondFactorTest extends SessionTestBase {

    @Test
    public void userChoosesTheSecondFactorTheServerAsksFor() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("erin");
        ((EditText) login.findViewById(R.id.login_password)).setText("erin123");
        login.findViewById(R.id.login_button).performClick();

        await(() -> login.getSupportFragmentManager().findFragmentByTag("select_auth") != null);
        SelectAuthFragment sheet = (SelectAuthFragment) login.getSupportFragmentManager().findFragmentByTag("select_auth");
        RecyclerView factors = sheet.requireView().findViewById(R.id.second_factor_list);
        factors.measure(0, 0);
        factors.layout(0, 0, 400, 400);
        assertEquals(2, factors.getAdapter().getItemCount());
        TextView sms = (TextView) factors.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("sms", sms.getText().toString());
        AppClient.getInstance().lastLoginTime = 0; // the user takes more than the second between attempts
        sms.performClick();

        await(() -> AppContext.instance().isLoggedIn());
        assertEquals("erin", AppClient.getInstance().getUsername());
        await(() -> login.getSupportFragmentManager().findFragmentByTag("select_auth") == null);
        assertNull(AppClient.getInstance().getSessionHandler().lastFailure());
    }
}
