/*
 * Shows a notification's actions in a bottom sheet. show puts the message's title, action captions
 * and action links into the fragment arguments, with the captions and links as two parallel lists.
 * onCreateViewGuarded reads them back and builds one row per caption under the title. Because the
 * values sit in the arguments, the sheet can rebuild its rows when the fragment is recreated.
 */
package atws.shared.ui.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.attrs.AppClient
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment
import ob.AsyncToastMessage

/**
 * The actions of a notification, under its title; a tap opens the action's link and closes the
 * sheet.
 */
class ActionsBottomSheetFragment : TwsBottomSheetDialogFragment() {
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.actions_bottom_sheet, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.actions_title).text = args.getString(TITLE)
        val list = view.findViewById<LinearLayout>(R.id.actions_list)
        // A missing list reads as empty, which leaves the sheet with its title and no rows.
        val urls = args.getStringArrayList(URLS).orEmpty()
        // Rows follow the captions list, and caption i opens link i. Both lists must therefore be
        // the same length, which show ensures by mapping the same actions.
        args.getStringArrayList(CAPTIONS).orEmpty().forEachIndexed { i, caption ->
            val item = inflater.inflate(R.layout.actions_bottom_sheet_item, list, false) as TextView
            item.text = caption
            item.setOnClickListener {
                AppClient.getInstance().connectSimple(urls[i], true)
                dismiss()
            }
            list.addView(item)
        }
        return view
    }

    companion object {
        private const val TITLE = "actions.title"
        private const val CAPTIONS = "actions.captions"
        private const val URLS = "actions.urls"

        fun show(activity: FragmentActivity, message: AsyncToastMessage) {
            val sheet = ActionsBottomSheetFragment()
            sheet.arguments = Bundle().apply {
                putString(TITLE, message.title())
                putStringArrayList(CAPTIONS, ArrayList(message.actions().map { it.caption() }))
                putStringArrayList(URLS, ArrayList(message.actions().map { it.url() }))
            }
            sheet.show(activity.supportFragmentManager, null)
        }
    }
}
