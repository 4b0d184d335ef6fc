/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

import java.util.ArrayList;
import java.util.List;

/**
 * Session tokens read back from storage, to log in without the password.
 */
public class LoadedTokenDataList {
    private final List<String> m_tokens = new ArrayList<>();

    public LoadedTokenDataList(List<String> tokens) {
        m_tokens.addAll(tokens);
    }

    public List<String> tokens() {
        return m_tokens;
    }

    /**
     * Which stored tokens a login reads.
     */
    public enum ReadTokensMode {
    }
}
