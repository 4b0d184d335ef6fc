package rows;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.component.PrivacyDisplayMode;
import resources.StringResources;

/**
 * A row of a position's values: its label and its value (layout contract_details_position_row).
 * A row that may open its value's computation shows its details mark while it does.
 */
public class PnlRow {
    private final View m_view;
    private final TextView m_label;
    private final TextView m_value;
    private final View m_details;
    private final PrivacyDisplayMode m_privacyMode;

    /**
     * @param privacyMode HIDE: the value hides while the privacy mode is on.
     */
    public PnlRow(View container, int rowId, int labelId, PrivacyDisplayMode privacyMode) {
        m_view = container.findViewById(rowId);
        m_label = m_view.findViewById(R.id.pnl_label);
        m_value = m_view.findViewById(R.id.pnl_value);
        m_details = m_view.findViewById(R.id.pnl_details);
        m_privacyMode = privacyMode;
        m_label.setText(StringResources.getString(labelId));
    }

    public View view() {
        return m_view;
    }

    public String value() {
        return m_value.getText().toString();
    }

    public void setValue(String value) {
        boolean hidden = m_privacyMode == PrivacyDisplayMode.HIDE && AppSettings.instance.isValueHidden();
        m_value.setText(value == null ? "" : hidden ? "***" : value);
    }

    public void setColors(int textColor, int backgroundColor) {
        m_value.setTextColor(textColor);
        m_value.setBackgroundColor(backgroundColor);
    }

    public void setLabelColor(int color) {
        m_label.setTextColor(color);
    }

    public void setTypefaceStyle(int style) {
        m_value.setTypeface(Typeface.DEFAULT, style);
    }

    public void enableDetails() {
        m_details.setVisibility(View.VISIBLE);
    }

    public void disableDetails() {
        m_details.setVisibility(View.GONE);
    }
}
