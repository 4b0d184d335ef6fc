package uportfolio;

import java.util.Map;

import portfolio.Partition;

public interface UPortfolioListener {
    void onPartitionChanged(UPortfolio portfolio, Partition partition);

    void onVisibilityChanged(UPortfolio portfolio, boolean visible);

    /**
     * The rows of the portfolio that changed, each by field name.
     */
    default void onPositions(UPortfolio portfolio, java.util.List<Map<String, String>> rows) {
    }
}
