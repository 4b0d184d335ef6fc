/*
 * Holds the order edit toggles and preset name and carries them through an Android Parcel on top
 * of the base state. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, which differs from declaration order: overnight comes third and the preset name
 * comes before the last two flags. Any mismatch would shift every later value. Booleans travel as
 * ints, and a null preset name is written as an empty string and read back as null.
 */
package app.lorrevik;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.activity.orders.OrderStateBase;

import text.StringUtils;

public class OrderEditState extends OrderStateBase {
	
	/**
	 * These defaults apply only to the no-argument constructor, because the parcel constructor
	 * assigns all eleven fields.
	 */
	public boolean outsideRthEnabled = true;
	public boolean childOrdersEnabled = false;
	public boolean fractionalSharesEnabled = false;
	public boolean midPriceEnabled = false;
	public boolean clarificationRequested = false;
	public boolean trailingEnabled = false;
	public boolean previewEnabled = true;
	public boolean overnightEnabled = false;
	public boolean manualTimeWarningShown = false;
	public boolean presetApplied = false;
	public String presetName;

	public OrderEditState() {
	}

	/**
	 * Ctor used by {@link #CREATOR}
	 */
	public OrderEditState(Parcel src_) {
		// The base state is read first, matching writeToParcel, which writes the base state before
		// these fields.
		super(src_);
		outsideRthEnabled = readBool(src_);
		childOrdersEnabled = readBool(src_);
		overnightEnabled = readBool(src_);
		fractionalSharesEnabled = readBool(src_);
		midPriceEnabled = readBool(src_);
		clarificationRequested = readBool(src_);
		trailingEnabled = readBool(src_);
		presetApplied = readBool(src_);
		String name = src_.readString();
		// An empty name is read back as null, so a preset name set to an empty string also comes
		// back as null.
		presetName = StringUtils.isEmpty(name) ? null : name;
		manualTimeWarningShown = readBool(src_);
		previewEnabled = readBool(src_);
	}

	/**
	 * The written string is never null: both null and empty preset names become an empty string.
	 */
	@Override
	public void writeToParcel(Parcel dest_, int flags_) {
		super.writeToParcel( dest_, flags_ );
		dest_.writeInt( boolToInt(outsideRthEnabled) );
		dest_.writeInt( boolToInt(childOrdersEnabled) );
		dest_.writeInt( boolToInt(overnightEnabled) );
		dest_.writeInt( boolToInt(fractionalSharesEnabled) );
		dest_.writeInt( boolToInt(midPriceEnabled) );
		dest_.writeInt( boolToInt(clarificationRequested) );
		dest_.writeInt( boolToInt(trailingEnabled) );
		dest_.writeInt( boolToInt(presetApplied) );
		dest_.writeString( StringUtils.isNotEmpty(presetName) ? presetName : "" );
		dest_.writeInt( boolToInt(manualTimeWarningShown) );
		dest_.writeInt( boolToInt(previewEnabled) );
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void setChildOrdersEnabled(boolean childOrdersEnabled_) {
		childOrdersEnabled = childOrdersEnabled_;
	}
	
	public void setOutsideRthEnabled(boolean outsideRthEnabled_) {
		outsideRthEnabled = outsideRthEnabled_;
	}
	
	public boolean isOutsideRthEnabled() {
		return outsideRthEnabled;
	}
	
	public boolean isChildOrdersEnabled() {
		return childOrdersEnabled;
	}

	public void setMidPriceEnabled(boolean midPriceEnabled_) {
		midPriceEnabled = midPriceEnabled_;
	}

	public boolean isMidPriceEnabled() {
		return midPriceEnabled;
	}

	public void setOvernightEnabled(boolean overnightEnabled_) {
		overnightEnabled = overnightEnabled_;
	}

	public boolean isOvernightEnabled() {
		return overnightEnabled;
	}

	public void setTrailingEnabled(boolean trailingEnabled_) {
		trailingEnabled = trailingEnabled_;
	}

	public boolean isTrailingEnabled() {
		return trailingEnabled;
	}

	public void setFractionalSharesEnabled(boolean fractionalSharesEnabled_) {
		fractionalSharesEnabled = fractionalSharesEnabled_;
	}

	public boolean isFractionalSharesEnabled() {
		return fractionalSharesEnabled;
	}

	public void setPreviewEnabled(boolean previewEnabled_) {
		previewEnabled = previewEnabled_;
	}

	public boolean isPreviewEnabled() {
		return previewEnabled;
	}

	public void setPresetName(String presetName_) {
		presetName = presetName_;
	}

	public String getPresetName() {
		return presetName;
	}

	public void setManualTimeWarningShown(boolean manualTimeWarningShown_) {
		manualTimeWarningShown = manualTimeWarningShown_;
	}

	public boolean isClarificationRequested() {
		return clarificationRequested;
	}

	public void setClarificationRequested(boolean clarificationRequested_) {
		clarificationRequested = clarificationRequested_;
	}

	/**
	 * Parcelable factory that rebuilds instances through the parcel constructor, so it depends on
	 * the read order matching writeToParcel.
	 */
	public static final Parcelable.Creator<OrderEditState> CREATOR = new Parcelable.Creator<OrderEditState>() {
		@Override
		public OrderEditState createFromParcel(Parcel src_) {
			return new OrderEditState(src_);
		}

		@Override
		public OrderEditState[] newArray(int size_) {
			return new OrderEditState[size_];
		}
	};
}
