/*
 * Identifies one chart request and serves as the key that cached bars are stored under. Its fields
 * are final and are set only by the constructor. withPan and withType derive altered copies rather
 * than changing a key. equals and hashCode let two separately built keys for the same chart match,
 * so such keys can find each other in a map.
 */
package g8;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import atws.shared.chart.ChartSettings;
import contract.Conid;
import history.TimeSeriesPan;

/**
 * What a chart shows: the contract, and either a period (the time the chart spans) or a bar size
 * (the time of each bar), the chart's type, its extra series, whether it is a snapshot, and a pan to
 * the bars before those loaded.
 */
public class ChartKey {
    private final Conid m_conid;
    private final String m_symbol;
    private final String m_period;
    private final String m_barSize;
    private final ChartType m_type;
    private final String[] m_volumes;
    private final String[] m_annotations;
    private final List<String> m_extras;
    private final boolean m_snapshot;
    private final ChartSettings m_settings;
    private final TimeSeriesPan m_pan;

    /**
     * Callers set either period or barSize; getLabel returns the period whenever it is not null.
     */
    public ChartKey(Conid conid, String symbol, String period, String barSize, ChartType type, String[] volumes, String[] annotations,
                    List<String> extras, boolean snapshot, ChartSettings settings, TimeSeriesPan pan) {
        m_conid = conid;
        m_symbol = symbol;
        m_period = period;
        m_barSize = barSize;
        m_type = type;
        m_volumes = volumes;
        m_annotations = annotations;
        m_extras = extras;
        m_snapshot = snapshot;
        m_settings = settings;
        m_pan = pan;
    }

    public Conid getConid() {
        return m_conid;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getPeriod() {
        return m_period;
    }

    public String getBarSize() {
        return m_barSize;
    }

    public ChartType getType() {
        return m_type;
    }

    public String[] getVolumes() {
        return m_volumes;
    }

    public boolean isSnapshot() {
        return m_snapshot;
    }

    public TimeSeriesPan getPan() {
        return m_pan;
    }

    /**
     * The period, or the bar size of a key by bar size.
     */
    public String getLabel() {
        // For example, a period of "1d" gives "1d", and a null period with a bar size of "5min"
        // gives "5min".
        return m_period != null ? m_period : m_barSize;
    }

    public String getLogString() {
        return (m_conid == null ? null : m_conid.conidEx()) + " " + m_symbol + " period=" + m_period + " barSize=" + m_barSize + " type=" + m_type + " pan=" + m_pan;
    }

    /**
     * Only the period, the bar size and the pan change; passing the key's own period and bar size
     * with TimeSeriesPan.NONE gives the same key without its pan.
     */
    public ChartKey withPan(String period, String barSize, TimeSeriesPan pan) {
        return new ChartKey(m_conid, m_symbol, period, barSize, m_type, m_volumes, m_annotations, m_extras, m_snapshot, m_settings, pan);
    }

    /**
     * The type, the period, the symbol and the volumes change; the bar size and the pan are kept.
     */
    public ChartKey withType(ChartType type, String period, String symbol, String[] volumes) {
        return new ChartKey(m_conid, symbol, period, m_barSize, type, volumes, m_annotations, m_extras, m_snapshot, m_settings, m_pan);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChartKey)) {
            return false;
        }
        ChartKey k = (ChartKey) o;
        // Conids are compared by their conidEx strings, so two different Conid objects with the
        // same string match. Arrays are compared by content, and a null conid matches only another
        // null conid.
        return Objects.equals(conidEx(), k.conidEx()) && Objects.equals(m_symbol, k.m_symbol) && Objects.equals(m_period, k.m_period)
                && Objects.equals(m_barSize, k.m_barSize) && m_type == k.m_type && Arrays.equals(m_volumes, k.m_volumes)
                && Arrays.equals(m_annotations, k.m_annotations) && Objects.equals(m_extras, k.m_extras) && m_snapshot == k.m_snapshot
                && Objects.equals(m_settings, k.m_settings) && m_pan == k.m_pan;
    }

    @Override
    public int hashCode() {
        // Uses only some of the fields that equals compares, so equal keys still share a hash.
        // Keys that differ only in volumes, annotations, extras or settings collide but stay
        // unequal.
        return Objects.hash(conidEx(), m_symbol, m_period, m_barSize, m_type, m_snapshot, m_pan);
    }

    /**
     * Returns null for a key with no conid, so equals and hashCode can handle it.
     */
    private String conidEx() {
        return m_conid == null ? null : m_conid.conidEx();
    }

    @Override
    public String toString() {
        return "ChartKey[" + getLogString() + "]";
    }
}
