/*
 * Binds recently traded portfolio records into launchpad list rows. Each row shows the symbol,
 * with a badge when the record has one, a market data indicator and a company logo. The view
 * holder builds on PortfolioRecordViewHolder: bind sets the symbol and starts an asynchronous logo
 * load, while bindExtra sets the indicator. The logo loader's callback goes through a companion
 * helper that applies the bitmap or falls back to a placeholder.
 */
package app.launchpad

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import atws.activity.portfolio.BaseTradeLaunchpadFragment
import atws.activity.portfolio.BasePortfolioActivity
import atws.activity.portfolio.PortfolioRecordAdapter
import atws.app.R
import atws.shared.logos.CompanyLogoLoader
import atws.shared.util.AccessibilityHelper
import atws.shared.util.BaseUIUtil
import atws.shared.util.SymbolFormatter
import control.Record
import strings.isNotNullOrEmpty
import utils.inflate

/**
 * The adapter for the recently traded records of the trade launchpad.
 */
class RecentTradeLaunchpadAdapter(sub: BasePortfolioActivity, context: Context) :
    PortfolioRecordAdapter<RecentTradeLaunchpadAdapter.RecentItemViewHolder>(sub, context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentItemViewHolder {
        return RecentItemViewHolder(parent.inflate(R.layout.impact_trade_launchpad_recent_item), this)
    }

    class RecentItemViewHolder(itemView: View, adapter: RecentTradeLaunchpadAdapter) :
        PortfolioRecordAdapter.PortfolioRecordViewHolder(itemView, adapter) {
        init {
            // The whole row is announced to accessibility services as a button.
            AccessibilityHelper.setButtonAccessibility(itemView)
        }

        val companyLogo: ImageView = itemView.findViewById(R.id.company_logo)
        val marketDataIndicator: ImageView = itemView.findViewById(R.id.mkt_data_indicator)

        override fun bind(record: Record) {
            super.bind(record)

            // A record without a symbol shows an empty ticker instead of failing.
            val ticker = record.symbol() ?: ""

            if (SymbolFormatter.hasBadge(record)) {
                symbolView.text = SymbolFormatter.withBadge(symbolView.context, ticker, BaseUIUtil.getSymbolBadge(symbolView.context, record))
            } else {
                symbolView.text = ticker
            }
            loadCompanyLogo(record)
        }

        override fun bindExtra(record: Record) {
            // The icon comes from the record's market data availability and is then mapped to an
            // indicator image. A mapped value of 0 means there is no image, so the indicator is
            // removed from the layout with GONE rather than left as blank space.
            val iMarketDataIconResource = BaseUIUtil.getMarketDataIcon(record, record.marketDataAvailability(), false)
            val dataIndicatorImageRes = BaseUIUtil.getMarketDataIndicatorImage(iMarketDataIconResource)
            if (dataIndicatorImageRes == 0) {
                marketDataIndicator.visibility = View.GONE
            } else {
                marketDataIndicator.visibility = View.VISIBLE
                marketDataIndicator.setImageResource(dataIndicatorImageRes)
                marketDataIndicator.contentDescription = BaseUIUtil.getMarketDataIndicatorDescription(dataIndicatorImageRes, false)
            }
        }

        companion object {
            /**
             * The helper works only on the holder passed in by the load callback. A null bitmap
             * from the loader shows the empty-company logo.
             */
            private fun applyLogoBitmap(holder: RecentItemViewHolder, bitmap: Bitmap?) {
                if (bitmap != null) { /* icon exists */
                    holder.companyLogo.setImageBitmap(bitmap)
                } else { // no logo available: show the empty-company placeholder
                    holder.companyLogo.setImageResource(R.drawable.logo_empty_company)
                }
            }
        }

        fun loadCompanyLogo(record: Record) {
            if (record.conid().isNotNullOrEmpty()) {
                val holder = this
                // The load uses the conid and the recent-logo type, and passes the logo view's
                // hash code as the third argument. The result arrives in the callback and is
                // applied to this holder.
                CompanyLogoLoader.instance().load(
                    record.conid(),
                    BaseTradeLaunchpadFragment.RECENT_COMPANY_LOGO_TYPE,
                    companyLogo.hashCode()
                ) { bitmap: Bitmap? ->
                    applyLogoBitmap(
                        holder,
                        bitmap
                    )
                }
            } else {
                // Without a conid, no load starts and the placeholder is shown at once.
                companyLogo.setImageResource(R.drawable.logo_empty_company)
            }
        }
    }
}
