package marketdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a scanner quote page runs: the scan code and the instrument types it ranks, from the page's
 * scanner data ({"scanCode": ..., "instruments": "STK,ETF"}).
 */
public class Instruments {
    private final String m_scannerType;
    private final String m_scanCode;
    private final String m_instruments;

    public Instruments(String scannerType, String scanCode, String instruments) {
        m_scannerType = scannerType;
        m_scanCode = scanCode;
        m_instruments = instruments;
    }

    public static Instruments parse(String scannerType, JSONObject json) throws JSONException {
        return new Instruments(scannerType, json.getString("scanCode"), json.getString("instruments"));
    }

    public String scannerType() {
        return m_scannerType;
    }

    public String scanCode() {
        return m_scanCode;
    }

    public String instruments() {
        return m_instruments;
    }
}
