package preview;

import java.util.Map;

/**
 * An order's preview.
 */
public class OrderPreview {
    /**
     * The preview's values, as the server sends them.
     */
    public static class PreviewData extends OrderPreviewResult.Data {
        public PreviewData(Map<String, String> fields) {
            super(fields);
        }
    }
}
