package atws.activity.portfolio

/**
 * The orders view state's event that the filter text changed; nothing reads it yet.
 */
class FilterTextChangedEvent
