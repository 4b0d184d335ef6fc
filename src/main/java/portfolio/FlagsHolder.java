package portfolio;

/**
 * Row-type flags of a portfolio request, each encoded as "," followed by the flag.
 */
public class FlagsHolder {
    private final StringBuilder m_flags = new StringBuilder();

    public void addFlag(String flag) {
        m_flags.append(',').append(flag);
    }

    public String getEncodedFlags() {
        return m_flags.toString();
    }
}
