package atws.impact.portfolio;

import atws.activity.partitions.PartitionedPortfolioFragment;

/**
 * The partitioned positions page of the Impact app.
 */
public class ImpactPartitionedPortfolioFragment extends PartitionedPortfolioFragment {
}
