package encoding;

/**
 * Something that is stored as one string.
 */
public interface Encodable {
    String encode();
}
