/*
 * Holds one shared string constant for use by other code.
 */
package constants;

public class StorageConstants {
    public static final String ST_PREFIX = "ST: ";
}
