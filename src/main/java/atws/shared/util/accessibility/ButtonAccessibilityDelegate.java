/*
 * Makes a screen reader announce the host view as a button by replacing the class name in its
 * accessibility node info.
 */
package atws.shared.util.accessibility;

import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * A screen reader announces the view as a button.
 */
public class ButtonAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Runs after the default fill, so this class name overrides the host view's own.
        info.setClassName(Button.class.getName());
    }
}
