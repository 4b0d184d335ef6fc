package c8;

/**
 * What a screen is, for the screens that describe themselves.
 */
public interface Description {
}
