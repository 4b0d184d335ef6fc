package control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ssolinks.LinkProcessor;
import ssolinks.SsoLink;

/**
 * The session's links by link type, as the server sent them. The server answers a "links" request
 * with one field per link: "key=url", or "key=url subType".
 */
public class LinkRegistry {
    private static final LinkRegistry INSTANCE = new LinkRegistry();

    private final Map<String, List<SsoLink>> m_links = new ConcurrentHashMap<>();

    public static LinkRegistry instance() {
        return INSTANCE;
    }

    public Map<String, List<SsoLink>> links() {
        return m_links;
    }

    /**
     * Forgets the links: they belong to the session that fetched them.
     */
    public void clear() {
        m_links.clear();
    }

    /**
     * Hands the type's links to the processor, fetched once.
     */
    public void register(String linkType, LinkProcessor processor) {
        fetch(linkType, false, processor);
    }

    /**
     * @param force fetch even when the type's links are known.
     */
    public void fetch(String linkType, boolean force, LinkProcessor processor) {
        if (!force && m_links.containsKey(linkType)) {
            processor.onLinks(copy());
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "links");
        request.put("linkType", linkType);
        AppContext.instance().sendRequest(request, response -> {
            String error = response.data().get("error");
            if (error != null) {
                processor.onFailure(error);
                return;
            }
            List<SsoLink> links = new ArrayList<>();
            for (Map.Entry<String, String> field : response.data().entrySet()) {
                if (!"id".equals(field.getKey())) {
                    String[] urlAndSubType = field.getValue().split(" ", 2);
                    links.add(new SsoLink(field.getKey(), urlAndSubType[0], urlAndSubType.length > 1 ? urlAndSubType[1] : null));
                }
            }
            m_links.put(linkType, links);
            processor.onLinks(copy());
        });
    }

    private Map<String, List<SsoLink>> copy() {
        Map<String, List<SsoLink>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<SsoLink>> entry : m_links.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
