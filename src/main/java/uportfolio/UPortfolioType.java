package uportfolio;

/**
 * What a portfolio subscription carries: all positions, forex positions too, or only the totals.
 */
public enum UPortfolioType {
    COMMON, COMMON_FOREX, TOTALS_ONLY
}
