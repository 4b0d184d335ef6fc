package preview;

import java.util.Map;

/**
 * The server's preview of an order.
 */
public class OrderPreviewResult {
    /**
     * The preview's values: the order's amount, commission and total, the cash after it and the
     * change of the initial and maintenance margin; or the error that refuses the order.
     */
    public static class Data {
        private final Map<String, String> m_fields;

        public Data(Map<String, String> fields) {
            m_fields = fields;
        }

        public String error() {
            return m_fields.containsKey("amount") ? null : m_fields.get("text");
        }

        public String amount() {
            return m_fields.get("amount");
        }

        public String commission() {
            return m_fields.get("commission");
        }

        public String total() {
            return m_fields.get("total");
        }

        public String currency() {
            return m_fields.get("currency");
        }

        public String cashAfter() {
            return m_fields.get("cashAfter");
        }

        public String initMarginChange() {
            return m_fields.get("initMarginChange");
        }

        public String maintMarginChange() {
            return m_fields.get("maintMarginChange");
        }
    }
}
