/*
 * Declares an empty final class with no members or behaviour.
 */
package atws.activity.portfolio;

public final class PortfolioPlaceholder {
}
