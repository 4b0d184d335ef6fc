/*
 * A text view for a tab's count, inflated from layout attributes; it adds nothing to its base
 * view.
 */
package atws.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The count on a tab.
 */
public class CounterBadgeTextView extends AppCompatTextView {
    public CounterBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
