package atws.shared.web;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import control.AppContext;
import utils.Callback;

/**
 * The server's web services, asked over the session.
 */
public class WebService {
    /**
     * The user's access rights, as the JSON the service answers.
     */
    public static void requestUar(Context context, Callback<String> callback) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "uar");
        AppContext.instance().sendRequest(request, response -> {
            String json = response.data().get("json");
            if (json != null) {
                callback.onSuccess(json);
            } else {
                callback.onFailure(response.data().get("text"));
            }
        });
    }
}
