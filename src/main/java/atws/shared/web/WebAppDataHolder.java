package atws.shared.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a web app screen opens: the page's path and query, and its display rules.
 */
public class WebAppDataHolder implements Parcelable {
    private String m_path;
    private String m_query;
    private List<String> m_displayRules = new ArrayList<>();

    public WebAppDataHolder() {
    }

    private WebAppDataHolder(Parcel in) {
        m_path = in.readString();
        m_query = in.readString();
        m_displayRules = in.createStringArrayList();
    }

    public WebAppDataHolder setPath(String path) {
        m_path = path;
        return this;
    }

    /**
     * The data for the web app: this data, on the app's own path when it names none.
     */
    public WebAppDataHolder getAppData(String app) {
        if (m_path == null || m_path.isEmpty()) {
            m_path = app;
        }
        return this;
    }

    public String path() {
        return m_path;
    }

    public WebAppDataHolder setQuery(String query) {
        m_query = query;
        return this;
    }

    public String query() {
        return m_query;
    }

    public WebAppDataHolder setDisplayRules(List<String> rules) {
        m_displayRules = rules == null ? new ArrayList<>() : new ArrayList<>(rules);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(m_path);
        out.writeString(m_query);
        out.writeStringList(m_displayRules);
    }

    public static final Creator<WebAppDataHolder> CREATOR = new Creator<WebAppDataHolder>() {
        @Override
        public WebAppDataHolder createFromParcel(Parcel in) {
            return new WebAppDataHolder(in);
        }

        @Override
        public WebAppDataHolder[] newArray(int size) {
            return new WebAppDataHolder[size];
        }
    };
}
