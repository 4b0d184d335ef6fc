package atws.shared.activity.base;

import atws.shared.persistent.AppSettings;
import m9.ContactUsRequest;
import text.StringUtils;
import utils.Callback;

/**
 * Finds the address of a web app's page: under the web apps' address that the settings give.
 */
public class WebAppUrlLoader {
    public static void load(ContactUsRequest request, Callback<String> callback) {
        String base = AppSettings.instance.getBaseUrl("WEBAPPS");
        if (StringUtils.isEmpty(base)) {
            callback.onFailure("No address for the web apps");
        } else {
            callback.onSuccess(base + "/" + request.path());
        }
    }
}
