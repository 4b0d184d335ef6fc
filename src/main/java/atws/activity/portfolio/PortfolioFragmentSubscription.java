/*
 * Connects a portfolio table model to the shared subscription machinery. It supplies a market data
 * processor whose requested fields are the inherited list plus the portfolio field.
 */
package atws.activity.portfolio;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

import fc.MarketDataRecord;

import contract.Conid;

import mb.MarketDataFieldList;
import marketdata.MarketDataFields;

public class PortfolioFragmentSubscription extends BasePortfolioSubscription2<BaseActivity, PortfolioTableModel> {

    public PortfolioFragmentSubscription(
            PortfolioTableModel model,
            BaseSubscription.SubscriptionContext context) {
        super(model, context);
    }

    @Override
    public atws.shared.activity.base.MarketDataProcessor<BaseActivity, Conid, MarketDataRecord> createMarketDataProcessor() {
        return new atws.shared.activity.base.BaseMarketDataProcessor<BaseActivity>(this) {

            // inherited fields plus the portfolio field, built once
            public MarketDataFieldList cachedData = null;

            @Override
            public MarketDataFieldList marketDataFields() {
                // The list is built on the first call and the same instance is returned
                // afterwards, so the portfolio field is added once rather than on every request.
                if (cachedData == null) {
                    cachedData = new MarketDataFieldList(super.marketDataFields());
                    cachedData.add(MarketDataFields.PORTFOLIO_FIELD);
                }
                return cachedData;
            }
        };
    }

    @Override
    public String loggerName() {
        return "PortfolioFragmentSubscription";
    }
}
