package g8;

import control.PriceRule;

/**
 * A chart's bars, with the contract details that write its prices.
 */
public interface ChartSeries {
    ContractDetails getContractDetails();

    int getBarCount();

    double getMinValue();

    double getMaxValue();

    /**
     * The contract details a chart's series comes with.
     */
    class ContractDetails {
        private final PriceRule m_priceRule;

        public ContractDetails(PriceRule priceRule) {
            m_priceRule = priceRule;
        }

        public PriceRule getPriceRule() {
            return m_priceRule;
        }
    }
}
