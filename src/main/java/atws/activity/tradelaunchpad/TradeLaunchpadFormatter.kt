/*
 * Turns a Record's change, trading status and last price into display text, with formatStatus
 * falling back to formatChange when the status is not halted.
 */
package atws.activity.tradelaunchpad

import atws.app.R
import atws.shared.util.BaseUIUtil
import resources.StringResources
import control.Record
import text.StringUtils

object TradeLaunchpadFormatter {

    @JvmStatic
    fun formatChange(record: Record): String {
        var chng = record.change
        if (StringUtils.isNotEmpty(chng)) {
            // An unsigned change gets a plus sign, so 0.25 shows as +0.25 while -0.25 stays as is;
            // an empty change is returned unchanged.
            if (!chng.startsWith("-") && !chng.startsWith("+")) {
                chng = "+$chng"
            }
        }
        return chng
    }

    @JvmStatic
    fun formatStatus(record: Record): String =
        // trading status 5 is shown as halted
        if (BaseUIUtil.tradingStatus(record, record.statusInfo(), false) == 5) {
            StringResources.getString(R.string.HALTED).capitalize()
        } else {
            formatChange(record)
        }

    @JvmStatic
    fun formatPipsPrice(record: Record): CharSequence =
        record.lastPrice?.let {
            // A record without a last price yields an empty string.
            BaseUIUtil.createPipsPrice(BaseUIUtil.formatPrice(record.priceRenderingHint(), it), record.priceRenderingHint())
        } ?: ""
}
