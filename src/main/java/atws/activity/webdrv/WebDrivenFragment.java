package atws.activity.webdrv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import webdrv.WebAppType;

/**
 * A screen part that shows a web app's page; messages to the page go through its script.
 */
public abstract class WebDrivenFragment<S extends BaseSubscription<?>> extends BaseFragment<S> implements WebAppConsumer, WebDrivenHost {
    /**
     * A page shown in a bottom sheet: the page's app closes the sheet.
     */
    public interface BottomSheetHost {
        void dismissWebAppBottomSheet();
    }

    private WebView m_webView;
    private boolean m_pageLoaded;

    /**
     * The layout with the page's "web_view".
     */
    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout_section;
    }

    /**
     * The kind of web app: the pages of the server's web apps with SSO, unless the page says else.
     */
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    public boolean privacyModeSupport() {
        return false;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getWebDrivenLayout(), container, false);
        m_webView = view.findViewById(R.id.web_view);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                m_pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
                return shouldOverrideUrl(request.getUrl().toString());
            }
        });
        return view;
    }

    public WebView webView() {
        return m_webView;
    }

    public void loadUrl(String url) {
        m_pageLoaded = false;
        m_webView.loadUrl(url);
    }

    /**
     * The page goes back where it can.
     */
    public utils.AccountId<atws.activity.base.BackPressAction> backPressAction() {
        if (m_webView != null && m_pageLoaded && backPressActionForLoadedWebApp() != null) {
            return utils.AccountId.of(backPressActionForLoadedWebApp());
        }
        if (m_webView == null || !m_webView.canGoBack()) {
            return utils.AccountId.empty();
        }
        return utils.AccountId.of(new atws.activity.base.BackPressAction() {
            @Override
            public boolean perform() {
                m_webView.goBack();
                return true;
            }
        });
    }

    /**
     * The back key's action once the page has loaded; null for the page's own going back.
     */
    public atws.activity.base.BackPressAction backPressActionForLoadedWebApp() {
        return null;
    }

    /**
     * The part follows the account chooser.
     */
    public boolean supportsAccountChange() {
        return false;
    }

    /**
     * The page has a configuration page of its own.
     */
    public boolean webAppHasConfigPage() {
        return false;
    }

    /**
     * The navigation button closes the page's screen.
     */
    public boolean closeOnNavMenuClick() {
        return false;
    }

    /**
     * The page's configuration menu opened or closed.
     */
    public void onConfigureMenu(WebappConfigureMenuState state) {
    }

    /**
     * The page goes to its top.
     */
    public void scrollToTopInternal() {
    }

    /**
     * The title and navigation of the part's screen, where the screen has them.
     */
    public atws.activity.base.BaseActivity<?> twsToolbarAccessor() {
        return getActivity() instanceof atws.activity.base.BaseActivity ? (atws.activity.base.BaseActivity<?>) getActivity() : null;
    }


    /**
     * True keeps the page from loading the address.
     */
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    /**
     * The page went back: true when it could.
     */
    public boolean onBackPressed() {
        return backPressAction().map(atws.activity.base.BackPressAction::perform).orFalse();
    }

    public boolean pageLoaded() {
        return m_pageLoaded;
    }

    /**
     * The back press goes to the page, as the page's subscription words it.
     */
    public void sendBackPressToWebApp() {
        if (getSubscription() instanceof WebDrivenSubscription) {
            BackPressMessage message = ((WebDrivenSubscription<?>) getSubscription()).prepareBackPress();
            if (message != null) {
                sendToWebApp(message.message());
            }
        }
    }

    /**
     * Posts the message to the page.
     */
    @Override
    public void sendToWebApp(String message) {
        if (m_webView != null) {
            m_webView.evaluateJavascript("window.postMessage(" + message + ", '*');", null);
        }
    }
}
