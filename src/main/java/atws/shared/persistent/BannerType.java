package atws.shared.persistent;

/**
 * The kinds of banner whose states the user's settings keep.
 */
public enum BannerType {
}
