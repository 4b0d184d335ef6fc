/*
 * Builds ContractDetails step by step: the Builder creates one instance from the conid's conidEx
 * string and sets the underlying and the security type on it.
 */
package details;

import contract.Conid;
import contractparams.ContractDetailsBuilder;

/**
 * A contract as a screen opens it: its conid with exchange, type and underlying.
 */
public class ContractDetails extends ContractDetailsBuilder {
    private ContractDetails(String conidEx) {
        super(conidEx);
    }

    public static class Builder {
        private final ContractDetails m_details;

        public Builder(Conid conidEx) {
            m_details = new ContractDetails(conidEx.conidEx());
        }

        public Builder underlying(String underlying) {
            m_details.setUnderlying(underlying);
            return this;
        }

        public Builder secType(String secType) {
            m_details.setSecType(secType);
            return this;
        }

        /**
         * Returns the very instance the setters changed, not a copy, so later setter calls on this
         * builder change it too.
         */
        public ContractDetails build() {
            return m_details;
        }
    }
}
