package fa;

/**
 * Hears when the chart's study configurations are ready.
 */
public interface StudyConfigCallback {
    void onStudyConfigReady();
}
