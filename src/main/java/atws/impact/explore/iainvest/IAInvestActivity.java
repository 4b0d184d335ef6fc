package atws.impact.explore.iainvest;

import atws.activity.webdrv.WebDrivenFragmentActivity;

/**
 * The invest page of the account management, in the app's browser.
 */
public class IAInvestActivity extends WebDrivenFragmentActivity {
}
