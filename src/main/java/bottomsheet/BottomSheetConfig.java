package bottomsheet;

/**
 * What a bottom sheet that a screen shows is made of.
 */
public class BottomSheetConfig {
}
