package atws.shared.account.oe2

import account.Account
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.ui.TwsBottomSheetDialogFragment
import control.AppContext
import utils.AccountId

/**
 * The account chooser of an order: a sheet listing the accounts the callback allows; a tap picks
 * one and closes the sheet.
 */
class Oe2AccountBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    class Builder {
        internal var selected: Account? = null
        fun selectedAccount(account: AccountId<Account>) = apply { selected = account.orElse(null) }
        fun selectable(selectable: Boolean) = this
        fun searchable(searchable: Boolean) = this
        fun displayMode(mode: ExpandableAllocationDisplayMode) = this
        fun defaultAccount(account: AccountId<Account>) = apply { if (selected == null) selected = account.orElse(null) }
        fun defaultAccountUserChoice(userChoice: Boolean) = this
        fun showDefaultAccountOption(show: Boolean) = this
        fun dismissOnSelect(dismiss: Boolean) = this
    }

    private var m_callback: AccountSelectionCallback? = null
    private var m_selected: String? = null

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val allowed = m_callback?.allowedAccounts()
        for (account in AppContext.instance().accounts() ?: emptyList()) {
            if (allowed != null && allowed.isNotEmpty() && !allowed.contains(account.accountCode())) continue
            list.addView(TextView(inflater.context).apply {
                text = if (account.accountCode() == m_selected) "✓ " + account.displayName() else account.displayName()
                setPadding(48, 36, 48, 36)
                setOnClickListener {
                    m_callback?.onAccountSelected(account)
                    dismiss()
                }
            })
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        m_callback?.onChooserClosed()
    }

    companion object {
        private const val TAG = "Oe2AccountBottomSheetDialogFragment"

        @JvmStatic
        fun showChooser(manager: FragmentManager, builder: Builder, callback: AccountSelectionCallback) {
            Oe2AccountBottomSheetDialogFragment().apply {
                m_callback = callback
                m_selected = builder.selected?.accountCode()
            }.show(manager, TAG)
        }

        /**
         * A chooser that outlived its screen tells the new screen's callback.
         */
        @JvmStatic
        fun reattachListener(manager: FragmentManager, callback: AccountSelectionCallback) {
            (manager.findFragmentByTag(TAG) as? Oe2AccountBottomSheetDialogFragment)?.m_callback = callback
        }
    }
}
