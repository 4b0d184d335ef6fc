/*
 * Builds a checkbox for each bottom menu item, checked when its id is in the stored id list, with
 * a save button below. Each box carries its item id in its tag. Save stores the checked ids and
 * finishes with RESULT_OK.
 */
package atws.activity.navmenu

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import atws.activity.base.BaseActivity
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage

/**
 * The editor of the bottom menu: which of the menu's items it shows, in the menu's order.
 */
class BottomNavigationEditorActivity : BaseActivity<BaseSubscription<*>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val saved = BottomNavigationMenu2.parseMenuIds(UserPersistentStorage.getInstance()?.bottomNavMenuIds())
        val items = app.navmenu.NavMenuItems.buildItemMap(this)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val boxes = BottomNavigationMenu2.allMenuItems(this).map { id ->
            CheckBox(this).apply {
                // An id missing from the item map gets a box with no label.
                text = items[id]?.title()
                tag = id
                isChecked = saved.contains(id)
                layout.addView(this)
            }
        }
        layout.addView(Button(this).apply {
            setText(R.string.SAVE)
            setOnClickListener {
                // The ids keep the order of allMenuItems, not the order in which they were ticked.
                val ids = boxes.filter { it.isChecked }.map { it.tag as String }
                UserPersistentStorage.getInstance()?.saveBottomNavMenuIds(BottomNavigationMenu2.encodeMenuIds(ids))
                setResult(RESULT_OK)
                finish()
            }
        })
        setContentView(layout)
    }
}
