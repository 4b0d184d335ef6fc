package control;

/**
 * Which accounts a session shows: the app's state that a logout or a switch leads to, the live
 * login, the paper login or the sign-up of a new account.
 */
public enum AccountsModel {
    DEFAULT, LOGIN, PAPER_LOGIN, SIGN_UP
}
