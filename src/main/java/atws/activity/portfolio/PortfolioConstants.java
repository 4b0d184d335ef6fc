package atws.activity.portfolio;

/**
 * Final class with no members, no constants, and no declared constructor.
 */
public final class PortfolioConstants {
}
