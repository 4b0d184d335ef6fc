package atws.shared.ui;

/**
 * The intro that shows over a screen the first time.
 */
public interface IntroLayerBase {
    /**
     * The screen that shows the intro.
     */
    interface Callbacks {
        void showImpactTooltip();
    }

    boolean isShowing();
}
