package palette;

/**
 * The colours of the app's palette.
 */
public class PaletteColors {
    /**
     * No colour: transparent.
     */
    public static final int NONE = 0;
}
