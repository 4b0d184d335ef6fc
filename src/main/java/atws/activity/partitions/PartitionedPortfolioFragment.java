package atws.activity.partitions;

import atws.activity.portfolio.PortfolioFragment;

/**
 * The positions page with each position's slices by account.
 */
public class PartitionedPortfolioFragment extends PortfolioFragment {
}
