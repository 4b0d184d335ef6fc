package auth;

import java.io.Serializable;

/**
 * A way to confirm a login beside the password, as the server names it.
 */
public class SecondFactor implements Serializable {
    private final String m_name;

    public SecondFactor(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }
}
