/*
 * Adds a market-data-paused notice to the host view's content description for screen readers.
 */
package atws.shared.util.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import atws.app.R;
import resources.StringResources;

/**
 * A screen reader tells that the view's market data is paused.
 */
public class PausedMarketDataAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        CharSequence description = host.getContentDescription();
        String paused = StringResources.getString(R.string.MARKET_DATA_PAUSED);
        // With no description, the notice stands alone; otherwise it follows after a space, so
        // "AAPL" becomes "AAPL" plus a space and the paused text.
        info.setContentDescription(description == null ? paused : description + " " + paused);
    }
}
