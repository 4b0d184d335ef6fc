package wb;

/**
 * Whether market data is available for the user.
 */
public class DataAvailability {
}
