package portfolio

/**
 * One partition's slice of a position: portfolio.PartitionPosition.
 */
typealias PortfolioAllocation = PartitionPosition
