package atws.shared.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ssoserver.SsoAction;

/**
 * What a web app screen opens: the page's path and query, and its display rules; or the page of an
 * SSO action.
 */
public class WebAppDataHolder implements Parcelable {
    private String m_path;
    private String m_query;
    private List<String> m_displayRules = new ArrayList<>();
    private SsoAction m_ssoAction;
    private String m_accountName;
    private String m_url;

    public WebAppDataHolder() {
    }

    private WebAppDataHolder(Parcel in) {
        m_path = in.readString();
        m_query = in.readString();
        m_displayRules = in.createStringArrayList();
        m_ssoAction = (SsoAction) in.readSerializable();
        m_accountName = in.readString();
        m_url = in.readString();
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

    /**
     * The page's address, once the web app's URL logic has made it.
     */
    public String getUrl() {
        return m_url;
    }

    public WebAppDataHolder setUrl(String url) {
        m_url = url;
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

    public WebAppDataHolder setSsoAction(SsoAction ssoAction) {
        m_ssoAction = ssoAction;
        return this;
    }

    /**
     * The SSO action whose page this is, or null.
     */
    public SsoAction ssoAction() {
        return m_ssoAction;
    }

    /**
     * The account the page is for, or null.
     */
    public String accountName() {
        return m_accountName;
    }

    public WebAppDataHolder setAccountName(String accountName) {
        m_accountName = accountName;
        return this;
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
        out.writeSerializable(m_ssoAction);
        out.writeString(m_accountName);
        out.writeString(m_url);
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
