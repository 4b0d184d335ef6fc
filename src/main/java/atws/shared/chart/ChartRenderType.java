package atws.shared.chart;

/**
 * How a chart is painted.
 */
public enum ChartRenderType {
    DEFAULT
}
