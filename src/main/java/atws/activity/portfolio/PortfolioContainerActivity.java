/*
 * Activity that hosts a PortfolioContainerFragment, which it creates with the intent extras as
 * arguments. Its config menu items come from that fragment when one exists, and otherwise from the
 * inherited list.
 */
package atws.activity.portfolio;

import atws.shared.activity.configmenu.PageConfigContext;

import c8.ActivityDescription;

import java.util.List;

public class PortfolioContainerActivity extends BasePortfolioContainerActivity<PortfolioContainerFragment> {

    @Override
    public List<PageConfigContext<?>> configItemsList() {
        List<PageConfigContext<?>> result = super.configItemsList();
        PortfolioContainerFragment fragment = fragment();
        // The inherited list is built on every call but returned only when there is no fragment.
        return fragment != null ? fragment.configItemsList() : result;
    }

    @Override
    public ActivityDescription description() {
        return new ActivityDescription<>(PortfolioContainerActivity.class);
    }

    @Override
    public PortfolioContainerFragment createFragment() {
        PortfolioContainerFragment ret = new PortfolioContainerFragment();
        ret.setArguments(getIntent().getExtras());
        return ret;
    }

}
