package atws.shared.account.oe2

import account.Account
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.app.R
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.ui.TwsBottomSheetDialogFragment
import control.AppContext
import utils.AccountId

/**
 * The account chooser: the callback's accounts, the current one marked; a tap on one (when
 * selectable) chooses it.
 */
class Oe2AccountBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    private var builder = Builder()
    private var callback: AccountSelectionCallback? = null

    class Builder {
        var account: AccountId<Account> = AccountId.empty()
            private set
        var selectable = false
            private set
        var displayMode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT
            private set

        fun setAccount(account: AccountId<Account>) = apply { this.account = account }
        fun setSelectable(selectable: Boolean) = apply { this.selectable = selectable }
        fun setDisplayMode(displayMode: ExpandableAllocationDisplayMode) = apply { this.displayMode = displayMode }
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.actions_bottom_sheet, container, false)
        view.findViewById<TextView>(R.id.actions_title).setText(R.string.SELECT_ACCOUNT)
        val list = view.findViewById<LinearLayout>(R.id.actions_list)
        val current = builder.account.map { it.accountId() }.orElse(null)
        callback?.getAccountIds().orEmpty().forEach { id ->
            val item = inflater.inflate(R.layout.actions_bottom_sheet_item, list, false) as TextView
            item.text = if (id == current) "$id ✓" else id
            item.tag = id
            if (builder.selectable) {
                item.setOnClickListener {
                    callback?.onAccountSelected(AppContext.instance().accounts().firstOrNull { it.accountId() == id } ?: Account(id))
                }
            }
            list.addView(item)
        }
        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback?.onCancel()
    }

    companion object {
        const val TAG = "Oe2AccountBottomSheet"

        fun show(fragmentManager: FragmentManager, builder: Builder, callback: AccountSelectionCallback): Oe2AccountBottomSheetDialogFragment {
            val sheet = Oe2AccountBottomSheetDialogFragment()
            sheet.builder = builder
            sheet.callback = callback
            sheet.show(fragmentManager, TAG)
            return sheet
        }
    }
}
