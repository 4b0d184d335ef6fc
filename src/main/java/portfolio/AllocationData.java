/*
 * Holds a position's partition slices and finds them by a test or by account id. Searches walk the
 * list in its stored order.
 */
package portfolio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A position's slices by partition.
 */
public class AllocationData {
    private final List<PartitionPosition> m_partitions;

    /**
     * The list is kept as given, not copied.
     */
    public AllocationData(List<PartitionPosition> partitions) {
        m_partitions = partitions;
    }

    /**
     * False for both null and an empty list.
     */
    public static boolean hasPartitions(List<PartitionPosition> partitions) {
        return partitions != null && !partitions.isEmpty();
    }

    /**
     * Returns a new list in stored order, empty when nothing matches.
     */
    public List<PartitionPosition> getPartitionsForCriteria(Predicate<PartitionPosition> criteria) {
        List<PartitionPosition> partitions = new ArrayList<>();
        for (PartitionPosition partition : m_partitions) {
            if (criteria.test(partition)) {
                partitions.add(partition);
            }
        }
        return partitions;
    }

    /**
     * The slice of the partition's id; null for none.
     */
    public PartitionPosition allocation(String id) {
        // Returns the first slice whose ACCOUNT equals the id. A null id matches nothing, because
        // id() gives "" for a missing field rather than null.
        for (PartitionPosition partition : m_partitions) {
            if (partition.id().equals(id)) {
                return partition;
            }
        }
        return null;
    }
}
