package atws.activity.webdrv.restapiwebapp

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import atws.activity.main.RootContainerActivity
import atws.activity.webdrv.WebDrivenFragment
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppDataHolder

/**
 * A web app page whose subscription builds its address; the page loads when the view is made. The
 * page's script posts its messages to the subscription through the bridge object "AndroidApp".
 */
abstract class RestWebAppFragment<S : RestWebAppBase> : WebDrivenFragment<S>() {

    abstract fun newSubscriptionInstance(key: BaseSubscription.SubscriptionContext, data: WebAppDataHolder?): S

    override fun createSubscription(key: BaseSubscription.SubscriptionContext, vararg args: Any?): S {
        val data: WebAppDataHolder? = arguments?.getParcelable("atws.activity.webapp.url.data")
        return newSubscriptionInstance(key, data)
    }

    fun subscription(): S = getOrCreateSubscription()

    /**
     * The screen's title: the page's.
     */
    open val title: String
        get() = webView()?.title ?: ""

    /**
     * The layout of the title, as a main screen's page has it.
     */
    open val titleView: Int
        get() = R.layout.root_screen_title

    /**
     * The page is the main screen's.
     */
    open val isNavigationRoot: Boolean
        get() = activity is RootContainerActivity

    open val isPrivacyModeToggleEnabled: Boolean
        get() = true

    /**
     * Shows or hides the page's configuration icon; the base part has none.
     */
    open fun showHidePageConfigurationIcon() {
    }

    /**
     * The screen's three-dot menu is about to open.
     */
    open fun beforeThreeDotMenuAction() {
    }

    /**
     * The navigation button: null or true takes the press, false leaves it to the screen.
     */
    open fun onNavMenuClick(view: View?): Boolean? = false

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        webView().addJavascriptInterface(ScriptBridge(), "AndroidApp")
        getOrCreateSubscription().loadWebApp(this, null)
    }

    override fun shouldOverrideUrl(url: String): Boolean = getOrCreateSubscription().shouldOverrideUrl(this, url)

    /**
     * While the page takes the back press, it is posted to the page.
     */
    override fun onBackPressed(): Boolean {
        val message = getOrCreateSubscription().backPressMessage
        if (message != null) {
            sendToWebApp(message.message())
            return true
        }
        return super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        subscription?.onStop()
    }

    /**
     * The page's script calls it on its own thread; the message goes to the subscription on the
     * main thread.
     */
    private inner class ScriptBridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            webView().post { getOrCreateSubscription().dispatchMessage(this@RestWebAppFragment, message) }
        }
    }
}
