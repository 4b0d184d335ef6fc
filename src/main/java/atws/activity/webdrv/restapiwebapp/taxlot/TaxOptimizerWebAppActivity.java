/*
 * Shows the tax optimizer web app for one contract under an account chooser. createIntent packs
 * the contract id, symbol and company name with an empty web app data holder into the extras, and
 * createFragment hands those extras to the fragment as its arguments. The fragment builds its
 * subscription for the account current at that moment and gives it a page configuration from the
 * same extras. Its view stacks the chooser above the web page.
 */
package atws.activity.webdrv.restapiwebapp.taxlot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import activity.ActivityClasses;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.webdrv.IAccountChooserContextProvider;
import atws.activity.webdrv.WebAppPageConfig;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.web.WebAppDataHolder;
import control.AppContext;
import resources.StringResources;

/**
 * The tax optimizer web app on a contract, which the contract search picked, for the current
 * account, under its account chooser.
 */
public class TaxOptimizerWebAppActivity extends BaseSingleFragmentActivity<TaxOptimizerWebAppActivity.TaxOptimizerFragment> {
    /**
     * Keys written by createIntent and read back from the fragment's arguments in
     * newSubscriptionInstance.
     */
    private static final String EXTRA_CONID = "atws.activity.conid";
    private static final String EXTRA_SYMBOL = "atws.activity.symbol";
    private static final String EXTRA_COMPANY = "atws.activity.companyName";

    public static Intent createIntent(Context context, int conid, String symbol, String companyName) {
        return new Intent(context, TaxOptimizerWebAppActivity.class).putExtra(EXTRA_CONID, conid).putExtra(EXTRA_SYMBOL, symbol)
                .putExtra(EXTRA_COMPANY, companyName).putExtra(ActivityClasses.EXTRA_WEBAPP_DATA, new WebAppDataHolder());
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Chosen before the base create step runs, the same order NewsActivity keeps.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        // The title is set only when the screen has a toolbar.
        if (getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(StringResources.getString(R.string.TAX_OPTIMIZER));
        }
    }

    @Override
    public TaxOptimizerFragment createFragment() {
        TaxOptimizerFragment fragment = new TaxOptimizerFragment();
        // The intent's extras become the arguments, which is how the contract values reach
        // newSubscriptionInstance.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * The page above the account chooser.
     */
    public static class TaxOptimizerFragment extends RestWebAppFragment<TaxOptimizerWebAppSubscription> implements IAccountChooserContextProvider {
        private AccountChoicerView m_chooser;

        @Override
        public TaxOptimizerWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            // The account is the one current when the subscription is created.
            TaxOptimizerWebAppSubscription taxOptimizer = new TaxOptimizerWebAppSubscription(key, data, AppContext.instance().currentAccount(), true);
            // requireArguments throws when the fragment has none; a missing conid reads as 0 and
            // missing strings as null.
            Bundle args = requireArguments();
            taxOptimizer.setPageConfig(new WebAppPageConfig(args.getInt(EXTRA_CONID), args.getString(EXTRA_SYMBOL), args.getString(EXTRA_COMPANY), null));
            return taxOptimizer;
        }

        @Override
        public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout view = new LinearLayout(inflater.getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            m_chooser = new AccountChoicerView(inflater.getContext());
            view.addView(m_chooser);
            // The web page is built with the vertical layout as its parent and added after the
            // chooser, so it sits below it.
            view.addView(super.onCreateViewGuarded(inflater, view, savedInstanceState));
            return view;
        }

        @Override
        public AccountChoicerView getAccountChoicerView() {
            // Null until onCreateViewGuarded has run.
            return m_chooser;
        }
    }
}
