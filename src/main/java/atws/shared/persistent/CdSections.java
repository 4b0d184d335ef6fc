/*
 * Reads and writes the contract details sections setup as one FieldRecord string. load replaces
 * all three parts, toStorageString rebuilds the string, and the getters and setters let the screen
 * change the setup in between. The id lists keep insertion order and drop duplicates, and states
 * are kept only for names that match a CdSection.
 */
package atws.shared.persistent;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;

import encoding.FieldRecord;
import text.StringUtils;

/**
 * The order of the contract details sections, primary and secondary, and which sections are
 * expanded. Stored as a FieldRecord: 1 = primary ids, 2 = secondary ids, 3 = "SECTION=true"
 * states, each list joined by commas.
 */
public class CdSections {
    private LinkedHashSet<String> m_sections = new LinkedHashSet<>();
    private LinkedHashSet<String> m_secondarySections = new LinkedHashSet<>();
    /**
     * An EnumMap iterates in the enum's declared order, so states are written in that order
     * however they were set.
     */
    private final Map<CdSection, Boolean> m_states = new EnumMap<>(CdSection.class);

    /**
     * A state of a section that no longer exists is dropped.
     */
    public void load(String stored) {
        FieldRecord record = new FieldRecord(stored);
        m_sections = split(record.getString(1));
        m_secondarySections = split(record.getString(2));
        m_states.clear();
        for (String state : split(record.getString(3))) {
            // The split happens at the first '=' only. An entry without '=', such as "LEGS", gives
            // one part and is skipped. "LEGS=yes" stores false, because only "true" in any case
            // parses as true.
            String[] pair = state.split("=", 2);
            for (CdSection section : CdSection.values()) {
                if (pair.length == 2 && section.name().equals(pair[0])) {
                    m_states.put(section, Boolean.valueOf(pair[1]));
                }
            }
        }
    }

    public String toStorageString() {
        FieldRecord record = new FieldRecord();
        record.setString(1, String.join(",", m_sections));
        record.setString(2, String.join(",", m_secondarySections));
        StringBuilder states = new StringBuilder();
        for (Map.Entry<CdSection, Boolean> state : m_states.entrySet()) {
            if (states.length() > 0) {
                states.append(',');
            }
            states.append(state.getKey().name()).append('=').append(state.getValue());
        }
        record.setString(3, states.toString());
        return record.encode();
    }

    /**
     * This returns the live set, so changing it changes what toStorageString writes. The setters
     * store copies instead.
     */
    public LinkedHashSet<String> getSections() {
        return m_sections;
    }

    public void setSections(LinkedHashSet<String> sections) {
        m_sections = new LinkedHashSet<>(sections);
    }

    public LinkedHashSet<String> getSecondarySections() {
        return m_secondarySections;
    }

    public void setSecondarySections(LinkedHashSet<String> sections) {
        m_secondarySections = new LinkedHashSet<>(sections);
    }

    public Map<CdSection, Boolean> getStates() {
        // Unlike the section getters, this returns a copy.
        return new EnumMap<>(m_states);
    }

    public void setStates(Map<CdSection, Boolean> states) {
        m_states.clear();
        m_states.putAll(states);
    }

    private static LinkedHashSet<String> split(String joined) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (StringUtils.isNotEmpty(joined)) {
            // Empty input gives an empty set rather than a set holding one empty id.
            result.addAll(Arrays.asList(joined.split(",")));
        }
        return result;
    }
}
