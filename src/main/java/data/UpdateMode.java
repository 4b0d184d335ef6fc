package data;

/**
 * How a record's updates come: each one on its own, or several together.
 */
public class UpdateMode {
    private static final UpdateMode MULTIPLE = new UpdateMode();

    public static UpdateMode multiple() {
        return MULTIPLE;
    }
}
