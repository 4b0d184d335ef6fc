/*
 * Handles the asynchronous reply to a link request from AccountNavigationDrawer.addLinkedItem,
 * using the same match rule as that method. On a match it asks the drawer to update its toolbars
 * on the UI thread; failures are only logged.
 */
package atws.activity.navmenu.accountmenu

import atws.shared.app.BaseTwsPlatform
import ssolinks.LinkProcessor
import ssolinks.SsoLink
import text.StringUtils
import utils.AppLogger

class LinksListener(private val linkType: String, private val checkAvailable: Boolean, private val linkId: String, private val drawer: AccountNavigationDrawer) : LinkProcessor {

    override fun onLinks(linksMap: Map<String, List<SsoLink>>) {
        // A reply without this link type does nothing.
        linksMap[linkType]?.let {
            // && binds tighter than ||, so an available link satisfies the check only when
            // checkAvailable is set; a link whose key equals linkId always satisfies it.
            if (checkAvailable && it.any { it.isAvailable() }
                    || it.mapNotNull { it.key }.contains(linkId)) {
                BaseTwsPlatform.runOnUiThread {
                    drawer.updateToolbars()
                }
            }
        }
    }

    override fun onFailure(reason: String?) {
        AppLogger.error("Failed to get links for $linkType. Reason: ${StringUtils.notNull(reason)}")
    }

}
