/*
 * Hosts the markets web app in a leaf web activity with an account selector. It passes the
 * launching intent's extras on as the container fragment's arguments, and picks a title bar layout
 * with or without back by whether it opens at the root.
 */
package atws.activity.webdrv.restapiwebapp.markets

import android.content.Context
import android.content.Intent
import atws.activity.webdrv.restapiwebapp.BaseLeafWebActivityAccountSelectorAware
import atws.app.R

class MarketsWebAppActivity : BaseLeafWebActivityAccountSelectorAware<MarketsWebAppContainerFragment>() {
    override fun customTitleLayoutId(): Int {
        return if (openInRoot()) R.layout.window_title_default else R.layout.window_title_default_back
    }

    override fun createFragment(): MarketsWebAppContainerFragment =
        MarketsWebAppContainerFragment().also { it.arguments = intent.extras }

    fun getStartIntent(context: Context): Intent = Intent(context, MarketsWebAppActivity::class.java)
}
