/*
 * Renders a bond description field in order entry, with the base field supplying the view and a
 * BondDataWrapper built over that view showing the value. Records passed to updateRecord reach the
 * wrapper, binding reapplies visibility after the base binding, and the market data flags come
 * from the same ORDER_ENTRY_DESCRIPTION field the wrapper displays.
 */
package app.lorrevik;

import android.app.Activity;
import android.view.View;

import atws.activity.contractdetails.BondDataField;
import atws.activity.contractdetails2.BondDataWrapper;
import atws.shared.ui.DescriptionFieldBase;

import control.Record;

import marketdata.FlagsList;

public class BondDescriptionField extends DescriptionFieldBase {

	public BondDataWrapper m_bondDataWrapper;

	public BondDescriptionField(Activity activity_, View layout_, int valRes_, int labelRes_, String defaultLabel_, boolean hideParentForStk_) {
		super(layout_, valRes_, labelRes_, defaultLabel_, hideParentForStk_);
		m_bondDataWrapper = new BondDataWrapper(activity_, getFieldView(), BondDataField.ORDER_ENTRY_DESCRIPTION, BondDataWrapper.DataType.VALUE_TYPE);
	}

	@Override
	public void onBind() {
		super.onBind();
		applyVisibility();
	}

	public FlagsList getFlagsList() {
		return BondDataField.createFlagsList(BondDataField.ORDER_ENTRY_DESCRIPTION);
	}

	public void updateRecord(Record rec_) {
		if (m_bondDataWrapper != null) {
			m_bondDataWrapper.updateRecord(rec_);
		}
	}

}
