package messages;

/**
 * Data the user entered that can't be used; the message tells why.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
