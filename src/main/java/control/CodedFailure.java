package control;

import common.LoginFailure;

/**
 * A login failure the server names by its code. Failures with details carry the server's text and
 * details of the case.
 */
public class CodedFailure implements LoginFailure {
    public static final CodedFailure OUT_OF_RESOURCES = new CodedFailure(200, "The server is out of resources.", false);
    public static final CodedFailure INVALID_CREDENTIALS = new CodedFailure(101, "Invalid user name or password.", true);
    /**
     * Its details are the user's second factors, joined by ";".
     */
    public static final CodedFailure SECOND_FACTOR_REQUIRED = new CodedFailure(102, "Choose how to confirm the login.", true);

    private static final CodedFailure[] KNOWN = {OUT_OF_RESOURCES, INVALID_CREDENTIALS, SECOND_FACTOR_REQUIRED};

    private final int m_code;
    private final String m_defaultText;
    private final boolean m_hasDetails;
    private String m_text;
    private String m_secondaryText;
    private String m_details;

    private CodedFailure(int code, String defaultText, boolean hasDetails) {
        m_code = code;
        m_defaultText = defaultText;
        m_hasDetails = hasDetails;
    }

    /**
     * A new failure of the code, or null for an unknown code.
     */
    public static CodedFailure byCode(int code) {
        for (CodedFailure known : KNOWN) {
            if (known.m_code == code) {
                return new CodedFailure(code, known.m_defaultText, known.m_hasDetails);
            }
        }
        return null;
    }

    public static CodedFailure withSecondaryText(CodedFailure failure, String secondaryText) {
        failure.m_secondaryText = secondaryText;
        return failure;
    }

    public int code() {
        return m_code;
    }

    public boolean hasDetails() {
        return m_hasDetails;
    }

    public CodedFailure details(String details) {
        m_details = details;
        return this;
    }

    public String details() {
        return m_details;
    }

    public CodedFailure text(String text) {
        m_text = text;
        return this;
    }

    /**
     * The server's text if it gave one, else the failure's own; the secondary text follows.
     */
    @Override
    public String text() {
        String text = m_text != null && !m_text.isEmpty() ? m_text : m_defaultText;
        return m_secondaryText == null ? text : text + " " + m_secondaryText;
    }

    @Override
    public String toString() {
        return "CodedFailure[" + m_code + ": " + text() + "]";
    }
}
