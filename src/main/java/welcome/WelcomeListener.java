package welcome;

import atws.shared.util.LinksUtils;

/**
 * What the welcome screen's buttons do.
 */
public interface WelcomeListener {
    void onTrade();

    void onSignup(LinksUtils.TwsSignupType type);

    void onContactUs();

    void onTryDemo();

    void onWhyIb();
}
