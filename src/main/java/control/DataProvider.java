package control;

/**
 * A source of data that the shared modules show, such as the alerts or the tasks.
 */
public interface DataProvider {
}
