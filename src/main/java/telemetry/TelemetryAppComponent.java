package telemetry;

/**
 * The part of the app that usage telemetry names.
 */
public enum TelemetryAppComponent {
    Empty
}
