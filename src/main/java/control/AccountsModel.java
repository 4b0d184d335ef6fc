package control;

/**
 * Which accounts a session shows.
 */
public enum AccountsModel {
    DEFAULT
}
