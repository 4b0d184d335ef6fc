package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

import control.Record;

/**
 * A labelled description of an instrument in a layout: its value view and label view, by id. With
 * hideParentForStk, the layout hides for a stock.
 */
public class DescriptionFieldBase {
    private final View m_layout;
    private final View m_fieldView;
    private final TextView m_labelView;
    private final String m_defaultLabel;
    private final boolean m_hideParentForStk;
    private String m_secType;

    public DescriptionFieldBase(View layout, int valRes, int labelRes, String defaultLabel, boolean hideParentForStk) {
        m_layout = layout;
        m_fieldView = layout.findViewById(valRes);
        m_labelView = layout.findViewById(labelRes);
        m_defaultLabel = defaultLabel;
        m_hideParentForStk = hideParentForStk;
    }

    public View getFieldView() {
        return m_fieldView;
    }

    /**
     * Shows the record's instrument.
     */
    public void bind(Record record) {
        m_secType = record == null ? null : record.secType();
        onBind();
    }

    public void onBind() {
        if (m_labelView != null) {
            m_labelView.setText(m_defaultLabel);
        }
    }

    public void applyVisibility() {
        m_layout.setVisibility(m_hideParentForStk && "STK".equals(m_secType) ? View.GONE : View.VISIBLE);
    }
}
