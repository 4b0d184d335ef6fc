package encoding;

/**
 * Something that is restored from the string its encode wrote.
 */
public interface Decodable {
    void decode(String encoded);
}
