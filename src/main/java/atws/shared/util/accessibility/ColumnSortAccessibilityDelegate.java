/*
 * Marks the host view as a heading and labels its click action as sorting, so a screen reader
 * announces both.
 */
package atws.shared.util.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import atws.app.R;
import resources.StringResources;

/**
 * A column header that sorts: a screen reader names its tap action "sort".
 */
public class ColumnSortAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setHeading(true);
        // Adding ACTION_CLICK with a label renames the tap action; the label is read from string
        // resources each time the node info is filled.
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                StringResources.getString(R.string.sortableColumn)));
    }
}
