package atws.activity.portfolio;

/**
 * The model of a portfolio subscription: it starts with the subscription and ends with it.
 */
public interface PortfolioDataModel {
    void onInit();

    void onDestroy();
}
