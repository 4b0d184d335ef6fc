package partitions;

import control.AppContext;

/**
 * Partitioned positions: a position's slices by account.
 */
public class PartitionSettings {
    public static boolean isEnabled() {
        return AppContext.instance().features() != null && AppContext.instance().features().partitionedPortfolioEnabled();
    }
}
