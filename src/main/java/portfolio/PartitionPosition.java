/*
 * One account's slice of a position. setSource keeps the source position and copies its fields
 * into the slice's own map. The accessors read those copied fields by name through Position.value,
 * which gives "" for a missing field.
 */
package portfolio;

/**
 * One account's slice of a position.
 */
public class PartitionPosition extends Position {
    private Position m_source;

    public void setSource(Position source) {
        m_source = source;
        // The slice starts with an empty map, so this first update finds no earlier LAST_PRICE and
        // sets no tick direction.
        update(source.valuesCopy());
    }

    @Override
    public Position getPosition() {
        // Returns the source position, not the slice, unlike Position.getPosition.
        return m_source;
    }

    @Override
    public boolean isPartitionRow() {
        return true;
    }

    // a slice as the contract details' position section shows it (PortfolioAllocation)

    /**
     * The partition's id: its account's.
     */
    public String id() {
        return value("ACCOUNT");
    }

    public String account() {
        return value("ACCOUNT");
    }

    public String title() {
        // Falls back to the account id when ACCOUNT_TITLE is missing or empty, since value gives
        // "" in both cases.
        return value("ACCOUNT_TITLE").isEmpty() ? id() : value("ACCOUNT_TITLE");
    }

    public boolean isHidden() {
        return "true".equals(value("HIDDEN"));
    }

    public String position() {
        return value("POSITION");
    }

    public String formattedPosition() {
        return PortfolioUtils.formatSize(position());
    }

    public String averagePrice() {
        return value("AVG_PRICE");
    }

    public String marketValue() {
        return value("MARKET_VALUE");
    }

    public String dailyPnl() {
        return value("DAILY_PNL");
    }

    public String unrealizedPnl() {
        return value("UNREALIZED_PNL");
    }

    public String realizedPnl() {
        return value("REALIZED_PNL");
    }

    public String totalReturn() {
        return value("TOTAL_RETURN_PERCENT");
    }

    public String costBasis() {
        return value("COST_BASIS");
    }

    public boolean canClose() {
        // True when the size has a digit from 1 to 9. For example "-5" gives true and "0.00" gives
        // false.
        return PortfolioUtils.isNotZero(position());
    }

    public boolean allowsTaxLots() {
        return "true".equals(value("TAX_LOTS"));
    }
}
