package control;

import common.LoginFailure;

/**
 * A login failure the server described in text only.
 */
public class MessageFailure implements LoginFailure {
    private final String m_text;

    public MessageFailure(String text) {
        m_text = text;
    }

    @Override
    public String text() {
        return m_text;
    }

    @Override
    public String toString() {
        return "MessageFailure[" + m_text + "]";
    }
}
