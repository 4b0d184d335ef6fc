package atws.shared.chart;

/**
 * The chart's view. Only its modes are here until the chart comes into the build.
 */
public class ChartView {
    /**
     * Which screen the chart draws for.
     */
    public enum Mode {
        impactApp
    }
}
