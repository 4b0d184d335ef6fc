package newlogin;

import app.attrs.AppClient;
import app.attrs.SessionHandler;
import control.LoginContext;

/**
 * The session of the new login: it logs in with the stored login whenever it has one, without the
 * screen.
 */
public class NewSessionHandler extends SessionHandler {
    public NewSessionHandler(AppClient client) {
        super(client);
    }

    @Override
    public void showLogin(boolean cachedOnly, LoginContext context) {
        super.showLogin(true, context);
    }
}
