/*
 * Wraps a Contract so it can travel in a bundle, writing only its conidEx and description and
 * building a new Contract from those two strings on the way back.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import contract.Contract;

/**
 * A contract carried in a bundle.
 */
public class ContractParcel implements Parcelable {
    private final Contract m_contract;

    public ContractParcel(Contract contract) {
        m_contract = contract;
    }

    public Contract contract() {
        return m_contract;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel, since a parcel has no
        // field names.
        dest.writeString(m_contract.conidEx());
        dest.writeString(m_contract.description());
    }

    public static final Creator<ContractParcel> CREATOR = new Creator<ContractParcel>() {
        @Override
        public ContractParcel createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString gets the conidEx and
            // the second the description.
            return new ContractParcel(new Contract(source.readString(), source.readString()));
        }

        @Override
        public ContractParcel[] newArray(int size) {
            return new ContractParcel[size];
        }
    };
}
