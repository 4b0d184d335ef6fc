/*
 * Builds the host's spoken description from chosen child views, joining their texts in the order
 * of the given ids.
 */
package atws.shared.util.accessibility;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

/**
 * The view is read as the texts of its listed children, in the list's order; ids with no view are
 * skipped.
 */
public class OrderedAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Child view ids, looked up under the host each time the node info is filled.
     */
    private final List<Integer> m_ids;

    public OrderedAccessibilityDelegate(List<Integer> ids) {
        m_ids = ids;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        StringBuilder text = new StringBuilder();
        for (int id : m_ids) {
            View child = host.findViewById(id);
            // A child's content description wins over its TextView text; a view that is not a
            // TextView and has no description adds nothing.
            CharSequence part = child == null ? null
                    : child.getContentDescription() != null ? child.getContentDescription()
                    : child instanceof TextView ? ((TextView) child).getText() : null;
            if (part != null && part.length() > 0) {
                // A space goes only between parts: the parts "Buy" and "100" give "Buy 100", with
                // no leading or trailing space.
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        // When no child gave text, the builder is empty, so the description is set to an empty
        // text.
        info.setContentDescription(text);
    }
}
