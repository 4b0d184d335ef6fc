package intro;

import java.util.ArrayList;
import java.util.List;

import encoding.Encodable;
import text.Tokenizer;

/**
 * The intros still to show, stored as their paths joined by a separator.
 */
public class NewIntroList<T extends NewIntroItem> implements Encodable {
    public static final String SEPARATOR = "\u0002";

    private final List<NewIntroItem> m_items = new ArrayList<>();

    public void load(String stored) {
        m_items.clear();
        Tokenizer tokenizer = new Tokenizer(stored, SEPARATOR);
        while (tokenizer.hasNext()) {
            m_items.add(new NewIntroItem(tokenizer.next()));
        }
    }

    public void set(List<? extends NewIntroItem> items) {
        m_items.clear();
        m_items.addAll(items);
    }

    public void remove(List<? extends NewIntroItem> items) {
        m_items.removeAll(items);
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (NewIntroItem item : m_items) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(item.path());
        }
        return sb.toString();
    }
}
