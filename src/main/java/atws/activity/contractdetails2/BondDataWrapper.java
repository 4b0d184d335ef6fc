package atws.activity.contractdetails2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import atws.activity.contractdetails.BondDataField;
import control.Record;

/**
 * Shows a bond's data field of a record in a view: its value, or its label and value.
 */
public class BondDataWrapper {
    /**
     * What the view shows of the field.
     */
    public enum DataType {
        VALUE_TYPE
    }

    private final View m_view;
    private final BondDataField m_field;

    public BondDataWrapper(Activity activity, View view, BondDataField field, DataType type) {
        m_view = view;
        m_field = field;
    }

    public void updateRecord(Record record) {
        if (m_view instanceof TextView && record != null) {
            String value = record.field(m_field.fieldName());
            ((TextView) m_view).setText(value == null ? "" : value);
        }
    }
}
