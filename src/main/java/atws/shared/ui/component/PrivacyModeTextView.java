package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text of money values, which the privacy mode hides.
 */
public class PrivacyModeTextView extends AppCompatTextView {
    public PrivacyModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text shows as it is in the mode NORMAL.
     */
    public void initPrivacyDisplayMode(PrivacyDisplayMode mode) {
    }
}
