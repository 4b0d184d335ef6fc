package atws.activity.navmenu.accountmenu

import atws.shared.app.BaseTwsPlatform
import jb.LinksCallback
import jb.SsoLink
import text.StringUtils
import utils.AppLogger

/**
 * Finishes a deferred addLinkedItem check once the links for one type have loaded.
 */
class LinksListener(private val linkType: String, private val checkAvailable: Boolean, private val linkId: String, private val drawer: AccountNavigationDrawer) : LinksCallback {

    override fun onLinksLoaded(linksMap: Map<String, List<SsoLink>>) {
        linksMap[linkType]?.let {
            // && binds tighter than ||, so an id match alone is enough.
            if (checkAvailable && it.any { it.isAvailable() }
                    || it.mapNotNull { it.linkId() }.contains(linkId)) {
                BaseTwsPlatform.h {
                    drawer.updateToolbars()
                }
            }
        }
    }

    /**
     * On failure nothing is refreshed, so the linked item stays hidden.
     */
    override fun onLinksFailed(reason: String?) {
        AppLogger.error("Failed to get links for $linkType. Reason: ${StringUtils.toLogString(reason)}")
    }

}
