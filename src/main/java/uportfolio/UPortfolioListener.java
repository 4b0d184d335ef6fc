package uportfolio;

import portfolio.Partition;

public interface UPortfolioListener {
    void onPartitionChanged(UPortfolio portfolio, Partition partition);

    void onVisibilityChanged(UPortfolio portfolio, boolean visible);
}
