/*
 * Carries six optional order fields from one screen to another as an Android Parcelable. The
 * secondary constructor reads the strings back in the same order that writeToParcel wrote them.
 * The CREATOR companion is what Android uses to rebuild an instance from a parcel. Any field may
 * be null.
 */
package atws.shared.activity.orders

import android.os.Parcel
import android.os.Parcelable

/**
 * An order's fields as a screen hands them on: account, type, time in force, outside regular
 * hours, the contract and the swap's target contract.
 */
class OrderDataParcelable() : Parcelable {
    private var m_account: String? = null
    private var m_orderType: String? = null
    private var m_timeInForce: String? = null
    private var m_outsideRth: String? = null
    private var m_conidex: String? = null
    private var m_targetConidex: String? = null

    /**
     * The reads must follow writeToParcel's order exactly: account, order type, time in force,
     * outside regular hours, contract, then target contract. A string added on one side and not
     * the other shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        m_account = parcel.readString()
        m_orderType = parcel.readString()
        m_timeInForce = parcel.readString()
        m_outsideRth = parcel.readString()
        m_conidex = parcel.readString()
        m_targetConidex = parcel.readString()
    }

    fun setAccount(account: String?) { m_account = account }
    fun setOrderType(orderType: String?) { m_orderType = orderType }
    fun setTimeInForce(tif: String?) { m_timeInForce = tif }
    fun setOutsideRth(outsideRth: String?) { m_outsideRth = outsideRth }
    fun setConidex(conidex: String?) { m_conidex = conidex }
    fun setTargetConidex(conidex: String?) { m_targetConidex = conidex }

    fun account(): String? = m_account
    fun orderType(): String? = m_orderType
    fun timeInForce(): String? = m_timeInForce
    fun outsideRth(): String? = m_outsideRth
    fun conidex(): String? = m_conidex
    fun targetConidex(): String? = m_targetConidex

    /**
     * Writes all six strings, nulls included, because Parcel.writeString stores a null and
     * readString gives it back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(m_account)
        parcel.writeString(m_orderType)
        parcel.writeString(m_timeInForce)
        parcel.writeString(m_outsideRth)
        parcel.writeString(m_conidex)
        parcel.writeString(m_targetConidex)
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<OrderDataParcelable> {
        override fun createFromParcel(parcel: Parcel) = OrderDataParcelable(parcel)
        override fun newArray(size: Int): Array<OrderDataParcelable?> = arrayOfNulls(size)
    }
}
