/*
 * Hosts ScannerInstrumentsFragment under a coordinator layout titled Stock scanner. The launching
 * intent's extras, including the chosen option ids, become the fragment's arguments.
 */
package atws.impact.search.scanner

import android.os.Bundle
import atws.activity.base.BaseActivity
import atws.activity.base.BaseSingleFragmentActivity
import atws.app.R
import resources.StringResources

/**
 * The simplified scanner's results for the options chosen on its filters screen.
 */
internal class ScannerInstrumentsActivity : BaseSingleFragmentActivity<ScannerInstrumentsFragment>() {
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateGuarded(savedInstanceState)
        twsToolbar?.setTitleText(StringResources.getString(R.string.STOCK_SCANNER))
    }

    /**
     * With no extras the arguments are null, and the fragment then sees no option ids.
     */
    override fun createFragment() = ScannerInstrumentsFragment().apply { arguments = intent.extras }
}
