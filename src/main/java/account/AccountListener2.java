package account;

/**
 * Hears the account change.
 */
public interface AccountListener2 extends AccountListener {
}
