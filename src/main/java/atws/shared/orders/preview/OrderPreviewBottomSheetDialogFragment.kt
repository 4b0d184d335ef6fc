/*
 * Shows a bottom sheet that asks the server to preview an order built from its arguments, then
 * shows either the server's error or a formatted summary. newInstance packs the order data, the
 * quantity from the rules' position, the side and the symbol into the arguments. Creating the view
 * shows a waiting text and sends the request. The response is moved to the UI thread before the
 * text and the kept result change.
 */
package atws.shared.orders.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.app.R
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.app.BaseTwsPlatform
import atws.shared.ui.TwsBottomSheetDialogFragment
import control.AppContext
import contract.Conid
import orders.OrderPayload
import orders.OrderRulesResponse
import orders.OrderTypeToken
import orders.TimeInForceToken
import preview.OrderPreviewResult
import resources.StringIds
import resources.StringResources

/**
 * The preview of a swap's order: the position of the swapped contract sold as the order data says
 * (the swap sends a market day order); the server answers its value, commission and the change of
 * margin, or why it refuses it.
 */
class OrderPreviewBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    private var m_text: TextView? = null
    /**
     * Stays null until the response arrives; preview() lets callers read it.
     */
    private var m_preview: OrderPreviewResult.Data? = null

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.swap_order_preview, container, false)
        m_text = view.findViewById(R.id.swap_preview_text)
        m_text?.setText(StringIds.swapPreviewing)
        // The request is sent each time the view is created, so a recreated sheet asks again.
        requestPreview()
        return view
    }

    fun preview(): OrderPreviewResult.Data? = m_preview

    private fun requestPreview() {
        val args = requireArguments()
        // Without order data, no request is sent and the waiting text stays.
        val data = args.getParcelable<OrderDataParcelable>(ORDER_DATA) ?: return
        // The sign is dropped because the side argument carries the direction. For example, a
        // position of -150 still gives a quantity of 150.
        val quantity = Math.abs(args.getDouble(QUANTITY))
        // An unknown order type code falls back to a market order, and a missing time in force
        // falls back to DAY.
        val order = OrderPayload(data.account(), Conid.getType(data.conidex()).toString(), args.getChar(SIDE), quantity,
            OrderTypeToken.fromCode(data.orderType()) ?: OrderTypeToken.MARKET, null, TimeInForceToken.valueOf(data.timeInForce() ?: "DAY"))
        val request = order.toRequest("orderPreview")
        // The target's conid is added only when the order data has a target conidex.
        data.targetConidex()?.let { request["targetConid"] = Conid.getType(it).toString() }
        AppContext.instance().sendRequest(request) { response ->
            val preview = OrderPreviewResult.Data(response.data())
            BaseTwsPlatform.runOnUiThread { show(preview, args.getString(SYMBOL), quantity) }
        }
    }

    private fun show(preview: OrderPreviewResult.Data, symbol: String?, quantity: Double) {
        m_preview = preview
        // A server error takes the place of the summary. The quantity is truncated to a whole
        // number, so 12.7 shows as 12.
        m_text?.text = preview.error() ?: StringResources.format(StringIds.swapPreview, quantity.toLong().toString(), symbol,
            preview.amount(), preview.commission(), preview.total(), preview.currency(), preview.initMarginChange())
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val TAG = "OrderPreviewBottomSheetDialogFragment"
        private const val ORDER_DATA = "atws.activity.impact.preview.order_data"
        private const val QUANTITY = "atws.activity.impact.preview.quantity"
        private const val SIDE = "atws.activity.impact.preview.side"
        private const val SYMBOL = "atws.activity.impact.preview.symbol"

        /**
         * The sell of the position (the rules' position in the swapped contract) for the target.
         */
        @JvmStatic
        fun newInstance(swappedConidex: String, targetConidex: String, symbol: String, orderData: OrderDataParcelable,
                        rules: OrderRulesResponse, side: Char, isFund: Boolean): OrderPreviewBottomSheetDialogFragment =
            OrderPreviewBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("atws.activity.conidExchange", swappedConidex)
                    putString("atws.activity.impact.preview.target_conidex", targetConidex)
                    putString(SYMBOL, symbol)
                    putParcelable(ORDER_DATA, orderData)
                    // This stores the signed position from the rules; requestPreview later takes
                    // its absolute value.
                    putDouble(QUANTITY, rules.rules.position())
                    putChar(SIDE, side)
                    putBoolean("atws.activity.impact.preview.opened_from_swap_order", true)
                    putBoolean("fund", isFund)
                }
            }
    }
}
