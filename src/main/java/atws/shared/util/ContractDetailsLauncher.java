package atws.shared.util;

import android.app.Activity;
import android.content.Intent;

import activity.ActivityTracker;
import contractdetails.ContractDetailsData;
import portfolio.Position;
import utils.AppLogger;

/**
 * Opens the contract details screen of a position, where the app has one.
 */
public class ContractDetailsLauncher {
    public static void open(Activity activity, Position position) {
        Class<? extends Activity> screen = ActivityTracker.instance().getContractDetailsActivityClass();
        if (activity == null || screen == null) {
            AppLogger.warn("Contract details are not available for " + position);
            return;
        }
        activity.startActivity(new Intent(activity, screen).putExtra("atws.contractdetails.data", new ContractDetailsData(position)));
    }

    /**
     * Opens the contract details screen of a watchlist row.
     */
    public static void open(Activity activity, quotedata.Quote quote) {
        open(activity, new contractparams.ContractDetailsBuilder(quote.conid()));
    }

    /**
     * Opens the contract details screen of the contract's parameters.
     */
    public static void open(Activity activity, contractparams.ContractDetailsBuilder parameters) {
        Class<? extends Activity> screen = ActivityTracker.instance().getContractDetailsActivityClass();
        if (activity == null || screen == null) {
            AppLogger.warn("Contract details are not available for " + parameters.conid());
            return;
        }
        activity.startActivity(new Intent(activity, screen).putExtra("atws.contractdetails.data", new ContractDetailsData(parameters)));
    }

    /**
     * Opens the contract details screen of the conid of the security type through the navigator;
     * a contract without its security type opens as the fallback does.
     */
    public void open(atws.shared.activity.base.ActivityNavigator navigator, Activity activity, String conid, String secType, Runnable fallback) {
        Class<? extends Activity> screen = ActivityTracker.instance().getContractDetailsActivityClass();
        if (screen == null || secType == null || secType.isEmpty()) {
            fallback.run();
            return;
        }
        contractparams.ContractDetailsBuilder parameters = new contractparams.ContractDetailsBuilder(conid);
        parameters.setSecType(secType);
        navigator.start(activity, new Intent(activity, screen).putExtra("atws.contractdetails.data", new ContractDetailsData(parameters)));
    }
}
