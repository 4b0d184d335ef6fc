package portfoliotable;

/**
 * A row of the positions table.
 */
public interface PortfolioRow extends PortfolioCell {
}
