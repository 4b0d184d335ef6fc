package atws.activity.base;

import utils.AccountId;

/**
 * Custom back press actions.
 */
public interface BackPressAware {

  /**
   * By default there is no custom back-press action, given as an empty AccountId.
   */
  default AccountId<BackPressAction> backPressAction() {
    return AccountId.empty();
  }

  /**
   * Calls finishing of WebAppActivity.
   */
  default void finishWebAppActivity() {

  }
}
