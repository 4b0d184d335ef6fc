/*
 * Binds portfolio records to the trade launchpad's recent-item rows, reusing
 * PortfolioRecordAdapter for the data and adding symbol, price and logo in bindExtra. getItemCount
 * caps the count at maxItems, so the list shows only the leading records of the parent's list.
 */
package atws.activity.tradelaunchpad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import atws.activity.portfolio.BasePortfolioActivity
import atws.activity.portfolio.PortfolioRecordAdapter
import atws.app.R
import atws.shared.logos.CompanyLogoLoader
import control.Record

/**
 * The trade launchpad's recent or most active instruments: each with its logo, symbol, price and
 * change. With a maximum, the list shows no more items than that.
 */
class RecentItemsAdapter(sub: BasePortfolioActivity, context: Context) :
    PortfolioRecordAdapter<RecentItemsAdapter.RecentItemViewHolder>(sub, context) {

    /**
     * Null means no cap.
     */
    private var maxItems: Int? = null

    fun setMaxItems(maxItems: Int?) {
        this.maxItems = maxItems
    }

    /**
     * With a cap of 5 and 8 records the count is 5; with 3 records it stays 3.
     */
    override fun getItemCount(): Int = maxItems?.let { minOf(it, super.getItemCount()) } ?: super.getItemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentItemViewHolder =
        RecentItemViewHolder(inflater.inflate(R.layout.tws_trade_launchpad_recent_item, parent, false), this)

    class RecentItemViewHolder(itemView: View, adapter: RecentItemsAdapter) :
        PortfolioRecordAdapter.PortfolioRecordViewHolder(itemView, adapter) {
        private val priceView: TextView = itemView.findViewById(R.id.price)
        private val companyLogo: ImageView = itemView.findViewById(R.id.company_logo)

        override fun bindExtra(record: Record) {
            symbolView.text = record.symbol()
            priceView.text = TradeLaunchpadFormatter.formatPipsPrice(record)
            // The white logo variant is asked for; the loader may give no bitmap.
            val logo = CompanyLogoLoader.logo(record, CompanyLogoLoader.CompanyLogoType.WHITE)
            companyLogo.setImageBitmap(logo)
            // The image view is hidden when no logo loads and shown again when a reused row gets
            // one.
            companyLogo.visibility = if (logo == null) View.GONE else View.VISIBLE
        }
    }
}
