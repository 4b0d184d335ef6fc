package providers;

import control.DataProvider;

/**
 * The user's alerts, for the bridge.
 */
public class AlertsProvider implements DataProvider {
}
