/*
 * Opens the stock scanner's filter screen. start launches it from any context, and onCreateGuarded
 * sets a coordinator root before the base creation, then titles the toolbar. The filters
 * themselves live in the ScannerFiltersFragment that createFragment makes.
 */
package atws.activity.scanners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import atws.impact.search.scanner.ScannerFiltersFragment;
import resources.StringResources;

/**
 * The stock scanner's filters: the simplified scanner runs with the options chosen here.
 */
public class ScannerFiltersActivity extends BaseSingleFragmentActivity<ScannerFiltersFragment> {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ScannerFiltersActivity.class));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.STOCK_SCANNER));
    }

    @Override
    public ScannerFiltersFragment createFragment() {
        return new ScannerFiltersFragment();
    }
}
