package atws.shared.persistent;

import java.util.Map;

import store.StringStore;

/**
 * Named URLs that the server sends, such as "log_upload".
 */
public class MiscUrls extends StringStore {
    public Map<String, String> getUrls() {
        return toMap();
    }

    public void setUrls(Map<String, String> urls) {
        fromMap(urls);
    }

    /**
     * The URLs that stand where the server sent none.
     */
    public String getDefaults() {
        return "log_upload=" + SharedPersistentStorage.getDefaultLogUploadUrl();
    }

    public String getCurrent() {
        return encode();
    }
}
