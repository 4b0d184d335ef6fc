package g8;

import java.util.ArrayList;
import java.util.List;

/**
 * The studies a chart offers, with their parameters: the app's own set, ready from the start.
 */
public class StudyConfigs {
    public static String studyIds = "SMA,EMA,BB";
    public static String studyParams = "SMA:20;EMA:50;BB:20,2";

    public static boolean isLoaded() {
        return studyIds != null;
    }

    /**
     * Runs the task once the configurations are ready: now, as they are the app's own.
     */
    public static void whenLoaded(Runnable task) {
        task.run();
    }

    /**
     * The studies of the symbol's chart.
     */
    public static List<String> getStudyNames(String symbol) {
        List<String> names = new ArrayList<>();
        for (String id : studyIds.split(",")) {
            names.add(symbol + ":" + id);
        }
        return names;
    }
}
