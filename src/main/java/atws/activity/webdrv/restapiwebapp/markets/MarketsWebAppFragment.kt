/*
 * Shows the markets web app inside a REST web app fragment whose subscription owns a configuration
 * menu controller. Most navigation handlers check that controller first. While the menu is open,
 * back and nav-menu clicks close it instead of leaving the page, and the title switches to the web
 * app's own title. The three-dot menu also drops its customize entry. onConfigureMenu keeps the
 * parent's account selector, the toolbar title and the navigation icon in step with the menu
 * state. A markets tooltip is shown on resume, anchored to the three-dot icon, and dismissed on
 * pause.
 */
package atws.activity.webdrv.restapiwebapp.markets

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import atws.activity.base.BackPressAction
import atws.activity.base.BaseActivity
import atws.activity.webdrv.WebappConfigureMenuState
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment
import atws.activity.webdrv.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector
import atws.activity.webdrv.restapiwebapp.common.ContainerForWebAppWithAccountSelector
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.ui.TwsToolbar
import atws.shared.ui.tooltip.Tooltip
import atws.shared.ui.tooltip.TooltipFactory
import atws.shared.ui.tooltip.TooltipType
import atws.shared.web.WebAppDataHolder
import configmenu.ConfigMenuUtils
import markets.MarketsSubscription
import resources.StringResources
import text.StringUtils
import webdrv.WebAppType

class MarketsWebAppFragment : RestWebAppFragment<MarketsSubscription>() {

    private var m_marketsTooltip: Tooltip? = null

    /**
     * Reports configuration as open exactly when the subscription's config menu controller is
     * open, and always enables back press; backPressActionForLoadedWebApp returns this one shared
     * instance.
     */
    private val backPressAction = object : BackPressAction {
        override fun isConfigurationOpen(): Boolean {
            return subscription().configMenuController().isOpen()
        }

        override fun isBackPressEnabled(): Boolean {
            return true
        }
    }

    override fun supportsAccountChange(): Boolean = true
    override fun loggerName(): String = "MarketsWebappFragment"
    override fun webAppHasConfigPage(): Boolean = true
    override fun webappType(): WebAppType = WebAppType.IServer_AccountSupport_SSO

    override fun onCreateGuarded(bundle: Bundle?) {
        super.onCreateGuarded(bundle)
        retainInstance = true
    }

    override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionContext, dataHolder: WebAppDataHolder?) =
        MarketsSubscription(key, dataHolder)


    override fun backPressActionForLoadedWebApp(): BackPressAction = backPressAction

    /**
     * Builds the three-dot menu entries: the customize item only while the config menu is closed,
     * followed by the common items appended by ConfigMenuUtils.
     */
    override fun configItemsList(): List<PageConfigContext<*>> {
        val configContexts = mutableListOf<PageConfigContext<*>>()
        if (!subscription().configMenuController().isOpen()) {
            configContexts.add(
                PageConfigContext(
                    R.string.CUSTOMIZE_MARKETS,
                    PageConfigContext.PageConfigType.ACTION,
                    {
                        // Opens the general markets config page only when a web view exists and
                        // the page has loaded; the configuration dialog is dismissed in either
                        // case.
                        if (webView() != null && pageLoaded()) {
                            subscription().configMenuController().open(WebappConfigureMenuState.MARKETS_GENERAL)
                        }
                        dismissPageConfigurationDialog()
                    },
                    null,
                    "MarketsSettings",
                    R.drawable.ic_settings
                )
            )
        }
        ConfigMenuUtils.addCommonConfigItems(activity as BaseActivity<*>?, configContexts)
        return configContexts
    }

    override fun beforeThreeDotMenuAction() {
        super.beforeThreeDotMenuAction()
        m_marketsTooltip?.let {
            // The tooltip is hidden before the three-dot menu action only while this fragment is
            // resumed.
            if (isResumed) {
                it.hide()
            }
        }
    }

    override fun closeOnNavMenuClick(): Boolean = !isNavigationRoot

    /**
     * An open config menu is closed and the event consumed with true; only when it is already
     * closed does the default back handling run.
     */
    override fun onBackPressed(): Boolean {
        return if (subscription().configMenuController().isOpen()) {
            subscription().configMenuController().close()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavMenuClick(view: View?): Boolean? {
        return if (subscription().configMenuController().isOpen()) {
            subscription().configMenuController().close()
            true
        } else {
            super.onNavMenuClick(view)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun allowFeedback(): Boolean {
        return false
    }

    override val title: String
        get() {
            val webTtitle = subscription().webAppTitle()
            return if (subscription().configMenuController().isOpen() && StringUtils.isNotEmpty(webTtitle)) {
                webTtitle!!
            } else {
                StringResources.getString(R.string.MARKETS)
            }
        }

    override fun onConfigureMenu(webappConfigureMenuState: WebappConfigureMenuState) {
        // Read once so that all updates agree: with the menu open, the account selector is hidden
        // and the nav icon is CLOSE; with it closed, a navigation root gets the root drawable and
        // other pages get CLOSE.
        val openByThreeDotConfigMenu = subscription().configMenuController().isOpen()
        (parentFragment as ContainerForWebAppWithAccountSelector?)?.let {
            (it.getOrCreateSubscription() as BaseContainerForWebAppWithAccountSelector.AccountSelectorSubscription?)
                ?.setAccountSelectorVisible(!openByThreeDotConfigMenu)
        }
        twsToolbarAccessor()?.let {
            it.setTitle(title, titleView)
            val navigationType = if (!openByThreeDotConfigMenu && isNavigationRoot) {
                TwsToolbar.rootNavigationDrawable()
            } else {
                TwsToolbar.NavDefaultDrawable.CLOSE
            }
            it.setNavigationType(navigationType)
            it.refreshToolbar()
        }
        val fragmentActivity = activity
        // A missing activity is only logged; the safe cast below then yields null, so privacy mode
        // is not set up.
        if (fragmentActivity == null) {
            logger().err("FragmentActivity was null inside ${loggerName()}")
        }
        (fragmentActivity as? BaseActivity<*>?)?.setupPrivacyMode(isPrivacyModeToggleEnabled)
    }

    override fun scrollToTopInternal() {
        subscription().sendCommand("scroll_to_top")
    }

    override fun onPauseGuarded() {
        super.onPauseGuarded()
        m_marketsTooltip?.dismiss()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        tryShowMarketsPageTooltip()
    }

    private fun tryShowMarketsPageTooltip() {
        val tooltipType = TooltipType.MARKETS_PAGE
        // The tooltip is created and stored even when the ellipsis icon view is missing, and may
        // be stored as null. It is shown only if both the anchor view and the tooltip exist;
        // onPauseGuarded dismisses whatever instance is stored.
        if (tooltipType.shouldBeShown()) {
            val act = activity
            if (act == null) {
                logger().err("FragmentActivity was null inside ${loggerName()}")
            } else {
                val view: View? = act.findViewById<View>(R.id.vertical_ellipsis_icon_id)
                val tooltip: Tooltip? = TooltipFactory.instance().createTooltip(act, tooltipType, Gravity.TOP or Gravity.END)
                m_marketsTooltip = tooltip
                if (view != null && tooltip != null) {
                    (act as BaseActivity<*>).showTooltip(tooltip, view)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
