package m9;

import android.net.Uri;

/**
 * The request for the contact-us web app: its page, with the error the user contacts about, if
 * any.
 */
public class ContactUsRequest {
    private final String m_error;

    public ContactUsRequest(String error) {
        m_error = error;
    }

    /**
     * The page's path under the web apps' address; the error goes in its query.
     */
    public String path() {
        Uri.Builder path = new Uri.Builder().appendPath("contact_us");
        if (m_error != null) {
            path.appendQueryParameter("error", m_error);
        }
        return path.build().toString().substring(1);
    }
}
