package scannercore;

import java.util.Map;

/**
 * A scanner of the server's: its code, which runs it, and its title.
 */
public class ScannerInfo {
    private final String m_code;
    private final String m_title;

    public ScannerInfo(String code, String title) {
        m_code = code;
        m_title = title;
    }

    public String code() {
        return m_code;
    }

    public String title() {
        return m_title;
    }

    /**
     * The scanners of a server's answer, a row each.
     */
    static java.util.List<ScannerInfo> fromRows(Map<String, String> data) {
        java.util.List<ScannerInfo> scanners = new java.util.ArrayList<>();
        int count = Integer.parseInt(data.getOrDefault("rowCount", "0"));
        for (int i = 0; i < count; i++) {
            scanners.add(new ScannerInfo(data.get("row." + i + ".CODE"), data.get("row." + i + ".TITLE")));
        }
        return scanners;
    }
}
