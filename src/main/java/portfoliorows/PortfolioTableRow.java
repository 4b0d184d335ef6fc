package portfoliorows;

import java.util.List;

import contractdetails.ContractDetailsData;
import portfolio.CashRow;
import portfolio.Position;
import portfoliotable.PortfolioRow;
import rows.RowItem;

/**
 * A row of the positions table: a view of its position, sharing the position's fields.
 */
public abstract class PortfolioTableRow extends Position implements PortfolioRow, RowItem, CashRow {
    private final Position m_position;

    public PortfolioTableRow(Position position) {
        super(position);
        m_position = position;
    }

    @Override
    public Position getPosition() {
        return m_position;
    }

    @Override
    public Position position() {
        return m_position;
    }

    /**
     * The row itself holds the position.
     */
    public PortfolioTableRow getPositionHolder() {
        return this;
    }

    @Override
    public String getSymbol() {
        return getSymbolText().toString();
    }

    public boolean isCashRow() {
        return m_position != null && m_position.isCash();
    }

    public boolean isCashHeader() {
        return false;
    }

    /**
     * A row without a position: the columns' titles.
     */
    public boolean isHeader() {
        return m_position == null;
    }

    public boolean isSubRow() {
        return false;
    }

    public abstract List<? extends PortfolioTableRow> getChildRows();

    public abstract ContractDetailsData getContractDetails();
}
