package atws.shared.web;

import android.webkit.WebView;

import java.util.List;
import java.util.Optional;

import utils.LoggerFactory;

/**
 * Runs scripts in a web view's page, in order.
 */
public class ScriptInjector {
    /**
     * @param scripts "javascript:" urls.
     * @param onDone run after the last script, if given.
     * @param logger logs each script, if given.
     */
    public static void inject(WebView view, List<String> scripts, Optional<Runnable> onDone, Optional<LoggerFactory> logger) {
        for (String script : scripts) {
            logger.ifPresent(log -> log.debug("inject " + script.length() + " chars"));
            view.evaluateJavascript(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script, null);
        }
        onDone.ifPresent(Runnable::run);
    }
}
