/*
 * Hosts the searchable news web app inside a rest web-app subscription and mirrors the page's
 * header events into the native toolbar. Header events arrive through handleAction as
 * "native_header" actions. They are posted to the UI thread and go to the native or the legacy
 * listener, depending on a feature flag. Both listeners edit shared state: pendingTitle, a
 * back-button id whose click is replayed on back press, and pendingIds, the header buttons the
 * page added. commitPending and clearPending each reset one half of that state and refresh the
 * header, while URL changes trigger a title update on the news fragment delegate.
 */
package app.news.webdrv;

import android.util.Pair;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.webdrv.BackPressMessage;
import atws.activity.webdrv.WebDrivenHost;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.activity.webdrv.restapiwebapp.BaseRestWebAppUrlLogic;
import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.activity.webdrv.restapiwebapp.news2.BaseNewsFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.login.LanguageUtil;
import atws.shared.ui.TwsToolbar;
import atws.shared.web.WebAppDataHolder;

import control.AppFeatures;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import text.StringUtils;

import utils.AppLogger;

import webdrv.RestWebAppType;

import webheader.WebEventListener;

public abstract class NewsWebSubscription extends RestWebAppBase {

    /**
     * Ids of header buttons added by the page, kept so they can all be removed together later; the
     * copy-on-write set does not throw on concurrent modification while it is iterated.
     */
    public Set<String> pendingIds = new CopyOnWriteArraySet<String>();
    /**
     * Id of the page's back button; when non-empty, back presses are sent to the page as a click
     * on it, and loadWebApp may skip reloading.
     */
    public String pendingTitle;
    /**
     * Last URL the page reported; only a different value triggers a title update.
     */
    public String currentUrl;

    /**
     * URL rules for the SEARCHABLE_NEWS web app: no account required, hash routing, searchable,
     * and a language list taken from the app's language pair.
     */
    public static class NewsWebUrlLogic extends BaseRestWebAppUrlLogic {

        public NewsWebUrlLogic(RestWebAppUrlLogic.UrlLogicContext urlLogicContext, WebAppDataHolder webAppData) {
            super(urlLogicContext, RestWebAppType.SEARCHABLE_NEWS, webAppData);
        }

        @Override
        public WebAppDataHolder prepareWebAppData(WebAppDataHolder webAppDataHolder) {
            WebAppDataHolder res = super.prepareWebAppData(webAppDataHolder);
            String url = res.getUrl();
            // Appends the hash-router root once, so ".../news" becomes ".../news#/" while
            // ".../news#/" is left as is; a null URL is passed through unchanged.
            if (url != null) {
                if (!url.endsWith("#/")) {
                    url = url + "#/";
                }
                res.setUrl(url);
            }
            return res;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean usesHashRouting() {
            return true;
        }

        @Override
        public boolean isSearchable() {
            return true;
        }

        @Override
        public String getLanguages() {
            Pair<String, String> pair = LanguageUtil.getLanguagePair();
            String lang2 = pair.second;
            String lang1 = pair.first;
            // With the pair ("en", "de") this returns "en,de"; when both languages are equal, for
            // example ("en", "en"), it returns only "en".
            return !StringUtils.equals(lang2, lang1) ? lang1 + "," + lang2 : lang1;
        }
    }

    /**
     * Used when the native header is off: an added button's type becomes the back-button id and
     * the back arrow is shown, and a reset commits that state.
     */
    public WebEventListener legacyListener = new WebEventListener() {
        @Override
        public void onReset() {
            commitPending();
        }

        @Override
        public void onButtonAdded(String type, String message, String data) {
            pendingTitle = type;
            setNavigationIcon(TwsToolbar.NavDefaultDrawable.BACK);
            refreshHeader();
        }
    };

    public WebEventListener nativeListener = new WebEventListener() {

        @Override
        public void onUrlChanged(String url) {
            if (!StringUtils.equals(url, currentUrl)) {
                currentUrl = url;
                postUpdateTitle();
            }
        }

        @Override
        public void onButtonAdded(String type, String message, String data) {
            // The type is recorded so that onButtonsRemoved or clearPending can later remove the
            // same buttons.
            addHeaderButton(message, type, data);
            pendingIds.add(type);
            refreshHeader();
        }

        @Override
        public void onButtonsHidden() {
            clearPending();
        }

        @Override
        public void onBackButtonRemoved() {
            commitPending();
        }

        @Override
        public void onReset() {
            clearPending();
        }

        @Override
        public void onBackButtonSet(String type, String message, String data) {
            pendingTitle = type;
            // An unknown or missing icon code gives null, and the default back arrow is used in
            // that case.
            WebDrivenSubscription.LeftIconType lt = WebDrivenSubscription.LeftIconType.getByCodeName(data);
            setNavigationIcon(lt != null ? lt.navDrawable() : TwsToolbar.NavDefaultDrawable.BACK);
            refreshHeader();
        }

        @Override
        public void onButtonsRemoved() {
            removeHeaderButtons(pendingIds);
            pendingIds.clear();
            refreshHeader();
        }

        @Override
        public void onBackButtonHidden() {
            commitPending();
        }
    };

    public NewsWebSubscription(BaseSubscription.SubscriptionContext ctx, WebAppDataHolder webAppData) {
        super(ctx, webAppData);
    }

    @Override
    public NewsWebUrlLogic createUrlLogic() {
        return new NewsWebUrlLogic(this, getWebAppData());
    }

    @Override
    public WebDrivenSubscription<BaseActivity>.Behavior createBehavior() {
        return new DefaultBehavior();
    }

    public void postUpdateTitle() {
        // The title update is posted to the UI thread; delegates that are not a BaseNewsFragment
        // are ignored.
        postToUi(new Runnable() {
            @Override
            public void run() {
                updateTitle2();
            }
        });
    }

    private void updateTitle2() {
        ActivityDelegate delegate = getDelegate();
        if (delegate instanceof BaseNewsFragment) {
            ((BaseNewsFragment)delegate).updateTitle();
        }
    }

    private void handleNativeHeader(JSONObject event) {
        // The flag is read for each event, so the choice of listener follows the current flag
        // value rather than a value fixed at creation.
        if (AppFeatures.isNativeHeaderEnabled()) {
            nativeListener.dispatch(event);
        } else {
            legacyListener.dispatch(event);
        }
    }

    @Override
    public void finishWebApp(BaseActivity target) {
        ActivityDelegate delegate = getDelegate();
        // At the fragment's navigation root, the fragment handles finishing itself; deeper in
        // navigation, and for other delegates, the default finish runs.
        if (delegate instanceof BaseNewsFragment) {
            BaseNewsFragment b = (BaseNewsFragment)delegate;
            if (!b.isNavigationRoot()) {
                super.finishWebApp(target);
                return;
            } else {
                b.onFinishWebApp();
                return;
            }
        }
        super.finishWebApp(target);
    }

    @Override
    public String handleNativeCommand(String cmd) {
        if (StringUtils.equals(cmd, "COD_OPEN_FEEDBACK")) {
            ActivityDelegate delegate = getDelegate();
            if (delegate instanceof BaseNewsFragment) {
                ((BaseNewsFragment)delegate).invokeNativeFeedback();
            }
            // The feedback command is consumed with a null result even when the delegate is not a
            // news fragment.
            return null;
        } else {
            return super.handleNativeCommand(cmd);
        }
    }

    @Override
    public String handleAction(JSONObject headerObj, String action) throws JSONException {
        // Common actions are tried first, so they cannot be overridden by the news-specific
        // branches below.
        if (handleCommonAction(action)) {
            return null;
        } else if (StringUtils.equals("native_header", action)) {
            // The whole event object is dispatched later on the UI thread, where the listeners
            // touch toolbar views.
            postToUi(new Runnable() {
                public void run() {
                    handleNativeHeader(headerObj);
                }
            });
            return null;
        } else if (StringUtils.equals("save", action)) {
            JSONObject data = headerObj.optJSONObject("data");
            // Only a save whose data object carries success=true clears the back-button state; a
            // missing data object or false leaves it in place.
            if (data != null && AppLogger.toBoolean(data.optBoolean("success"), false)) {
                commitPending();
            }
            return null;
        } else {
            return super.handleAction(headerObj, action);
        }
    }

    @Override
    public WebAppDataHolder getWebAppData() {
        WebAppDataHolder data = super.getWebAppData();
        // Fails fast with a NullPointerException if no data holder exists; createUrlLogic passes
        // this value straight into the URL logic.
        Objects.requireNonNull(data);
        return data;
    }

    @Override
    public String handleClose(JSONObject headerObj) throws JSONException {
        // The page's back button is cleared before the default close handling runs.
        commitPending();
        return super.handleClose(headerObj);
    }

    public final void commitPending() {
        removeHeaderButton(pendingTitle);
        pendingTitle = null;
        setNavigationIcon(TwsToolbar.NavDefaultDrawable.BACK);
        refreshHeader();
    }

    public final void clearPending() {
        removeHeaderButtons(pendingIds);
        pendingIds.clear();
        refreshHeader();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean hasPendingIds() {
        return !pendingIds.isEmpty();
    }

    public boolean hasPendingTitle() {
        return StringUtils.isNotEmpty(pendingTitle);
    }

    public boolean isRestUrl(String url) {
        // Returns false before the URL logic exists; otherwise it is a plain prefix match on the
        // logic's base URL.
        return urlLogic != null && url.startsWith(urlLogic.getBaseUrl());
    }

    @Override
    public void loadWebApp(WebDrivenHost interfaceProvider, String savedUrl) {
        // When a back id is pending and the host is an activity delegate restoring from saved
        // state, loading is skipped and only the reload flag is cleared.
        if (hasPendingTitle() && (interfaceProvider instanceof ActivityDelegate) && ((ActivityDelegate)interfaceProvider).savedInstanceState() != null) {
            setReloadRequired(false);
        } else {
            super.loadWebApp(interfaceProvider, savedUrl);
        }
    }

    @Override
    public void onUnsubscribe() {
        // Only in legacy mode are both halves of the header state reset on unsubscribe; in native
        // mode they are kept.
        if (!AppFeatures.isNativeHeaderEnabled()) {
            commitPending();
            clearPending();
        }
        super.onUnsubscribe();
    }

    @Override
    public BackPressMessage getBackPressMessage() {
        if (hasPendingTitle()) {
            // Back is turned into a click message on the pending id, so the page handles its own
            // back navigation.
            JSONObject pressMsg = createClickMessage(pendingTitle);
            return new BackPressMessage(pressMsg.toString());
        } else {
            return super.getBackPressMessage();
        }
    }
}
