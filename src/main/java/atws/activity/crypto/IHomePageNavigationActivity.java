package atws.activity.crypto;

/**
 * A screen that can show the homepage and its sections.
 */
public interface IHomePageNavigationActivity {
    enum HomepageSection {
        CryptoWatchlist
    }

    void scrollToHomePageSection(HomepageSection section);

    void switchFragmentToHomePage();

    /**
     * Shows again the page that was shown before the homepage.
     */
    void switchFragmentBack();
}
