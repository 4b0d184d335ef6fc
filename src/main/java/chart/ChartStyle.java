package chart;

/**
 * How the user's charts are drawn, as the user's settings keep it.
 */
public class ChartStyle {
}
