package ssolinks;

import java.util.List;
import java.util.Map;

/**
 * Takes the session's links, by link type, or hears why they could not be had.
 */
public interface LinkProcessor {
    void onLinks(Map<String, List<SsoLink>> links);

    void onFailure(String message);
}
