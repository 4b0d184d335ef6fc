/*
 * A bottom sheet that lists account ids from an AccountSelectionCallback, one text row each, and
 * reports the user's choice back to that callback. show stores the Builder and the callback in
 * plain fields before showing the sheet, and onCreateViewGuarded reads both. The builder's account
 * marks the current row, selectable decides whether rows take clicks, and dismissOnSelect decides
 * whether a click closes the sheet. Cancelling calls onCancel, and destruction calls
 * onChooserClosed. Because these fields are not kept in the arguments, a sheet recreated by the
 * system has a default Builder and no callback until reattachListener sets one.
 */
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
 * selectable) chooses it, and closes the sheet where the builder says so.
 */
class Oe2AccountBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    private var builder = Builder()
    private var callback: AccountSelectionCallback? = null

    class Builder {
        /**
         * Empty until set; defaultAccount fills it only while it is still empty.
         */
        var account: AccountId<Account> = AccountId.empty()
            private set
        var selectable = false
            private set
        var displayMode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT
            private set

        var dismissOnSelect = false
            private set

        fun setAccount(account: AccountId<Account>) = apply { this.account = account }
        fun setSelectable(selectable: Boolean) = apply { this.selectable = selectable }
        fun setDisplayMode(displayMode: ExpandableAllocationDisplayMode) = apply { this.displayMode = displayMode }
        fun selectedAccount(account: AccountId<Account>) = setAccount(account)
        fun selectable(selectable: Boolean) = setSelectable(selectable)
        /**
         * searchable, defaultAccountUserChoice and showDefaultAccountOption return the builder
         * unchanged.
         */
        fun searchable(searchable: Boolean) = this
        fun displayMode(displayMode: ExpandableAllocationDisplayMode) = setDisplayMode(displayMode)
        /**
         * Example: if an account is already set, defaultAccount(b) keeps it; if none is set, b
         * becomes the account.
         */
        fun defaultAccount(account: AccountId<Account>) = apply { if (this.account.orElse(null) == null) this.account = account }
        fun defaultAccountUserChoice(userChoice: Boolean) = this
        fun showDefaultAccountOption(show: Boolean) = this
        fun dismissOnSelect(dismiss: Boolean) = apply { dismissOnSelect = dismiss }
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.actions_bottom_sheet, container, false)
        view.findViewById<TextView>(R.id.actions_title).setText(R.string.SELECT_ACCOUNT)
        val list = view.findViewById<LinearLayout>(R.id.actions_list)
        // Null when no account is set, so no row is marked.
        val current = builder.account.map { it.accountId() }.orElse(null)
        // With no callback the list is empty.
        callback?.getAccountIds().orEmpty().forEach { id ->
            val item = inflater.inflate(R.layout.actions_bottom_sheet_item, list, false) as TextView
            // The current account's row gets a check mark, for example "A1 ✓".
            item.text = if (id == current) "$id ✓" else id
            item.tag = id
            if (builder.selectable) {
                item.setOnClickListener {
                    // Passes the session's Account with that id; when none matches, a new Account
                    // is built from the id.
                    callback?.onAccountSelected(AppContext.instance().accounts().firstOrNull { it.accountId() == id } ?: Account(id))
                    if (builder.dismissOnSelect) {
                        dismiss()
                    }
                }
            }
            list.addView(item)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // onChooserClosed runs whenever the fragment is destroyed, after a cancel as well as after
        // a selection.
        callback?.onChooserClosed()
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

        @JvmStatic
        fun showChooser(fragmentManager: FragmentManager, builder: Builder, callback: AccountSelectionCallback) {
            // A Java-facing form of show that drops the returned sheet.
            show(fragmentManager, builder, callback)
        }

        /**
         * A chooser that outlived its screen tells the new screen's callback.
         */
        @JvmStatic
        fun reattachListener(fragmentManager: FragmentManager, callback: AccountSelectionCallback) {
            (fragmentManager.findFragmentByTag(TAG) as? Oe2AccountBottomSheetDialogFragment)?.callback = callback
        }
    }
}
