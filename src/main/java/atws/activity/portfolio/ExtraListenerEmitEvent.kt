package atws.activity.portfolio

/**
 * The orders view state's event that an extra listener is to hear the state; nothing reads it yet.
 */
class ExtraListenerEmitEvent
