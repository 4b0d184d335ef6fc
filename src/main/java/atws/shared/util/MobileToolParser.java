package atws.shared.util;

import android.net.Uri;

/**
 * Reads the in-app tool that a deep link names: tws://toolId.
 */
public class MobileToolParser {
    /**
     * The tool of a tws:// link; null for another link or an unknown tool.
     */
    public static MobileTool parse(Uri uri) {
        return "tws".equals(uri.getScheme()) ? MobileTool.getMobileToolByToolId(uri.getHost()) : null;
    }
}
