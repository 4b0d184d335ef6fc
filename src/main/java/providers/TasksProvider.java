package providers;

import control.DataProvider;

/**
 * The user's tasks, for the bridge.
 */
public class TasksProvider implements DataProvider {
}
