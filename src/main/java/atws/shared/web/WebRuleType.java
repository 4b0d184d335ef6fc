package atws.shared.web;

/**
 * Display rules that carry a meaning of their own.
 */
public enum WebRuleType {
    FIN_LENS
}
