/*
 * Implements both PortfolioTotalsListener callbacks as no-ops, so PortfolioTotalsManager can
 * register it purely to add its flags to the shared subscription.
 */
package atws.activity.portfolio

import atws.activity.portfolio.PortfolioTotalsManager.PortfolioTotalsListener
import portfolio.Partition

internal class DummyPortfolioTotalsListener : PortfolioTotalsListener {

    override fun onVisibilityChanged2(visible: Boolean) {
    }

    override fun onPartitionChanged2(partition: Partition) {
    }
}
