package atws.activity.base;

import android.app.Activity;
import android.view.View;

import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.VerticalEllipsisForConfig;
import atws.shared.util.BaseUIUtil;

import control.AppFeatures;

import layout.ResponsiveUtil;

import java.util.List;

/**
 * The minimal and common interface for adding views and customizing to the toolbar.
 */
public interface ToolbarHost {

  void setTitle(String title, int resId);

  void setNavigationType(TwsToolbar.NavDefaultDrawable navDefaultDrawable);

  /**
   * @param viewId the id of the view to search.
   */
  List<View> findViewInToolbar(int viewId);

  /**
   * the text tool button. The text is the resources id.
   */
  default List<View> addToolbarToolView(int idTitle, String key) {
    // The default host adds nothing and returns null, so callers must handle a null list.
    return null;
  }

  /**
   * @param countIdStubView is view that represents the counter of elements/notifications and so on that
   *                        will be configured by the host.
   */
  default List<View> addToolbarCustomToolView(int idTitle, int countIdStubView, int toolTipId, int viewx, int viewy, int idViewToClone, String key) {
    return null;
  }

  default void removeToolbarToolView(List<View> toolbarViewToolViewHolder) {
  }

  /**
   * Adds common View with needed margin
   * Also will be removed together with other using removeToolbarToolView()
   *
   * @param iconResId icon resource
   * @param tooltipResId tooltip text-id
   * @param key the unique key.
   */
  default List<View> addToolbarToolView(int iconResId, int tooltipResId, String key) {
    return null;
  }

  /**
   * Adds View to the end of the toolbar views.
   * @param key the unique key.
   */
  default List<View> addToolbarCustomToolViewToTheEnd(int idTitle, int countIdStubView, int toolTipId, int viewx, int viewy, int idViewToClone, String key) {
    return null;
  }

  /**
   * @param key is to search view
   */
  List<View> findViewInToolbar(String key);

  /**
   * Removes already added view
   * @param key is a unique key for the view
   */
  default void removeToolbarToolView(String key) {
  }

  /**
   * The default host reports that no tool view is present.
   */
  default boolean toolViewPresent(String key) {
    return false;
  }

  /**
   * Removes all added to toolbar views.
   */
  default void clearToolbarToolViews() {
  }

  default void refreshToolbar() {
  }

  default void setSearchVisibility(int searchViewVisibility) {
    // no action
  }

  /**
   * Applies common toolbar configuration for the hosts.
   */
  static void applyToolbarConfig( List<TwsToolbar> twsToolbars, Activity activity, ActivityDelegate delegate) {
    // Responsive mode needs both the delegate's three-dot permission and a responsive activity. It
    // shows the ellipsis menu and hides feedback.
    boolean responsiveMode = delegate.allowThreeDotMenu() && ResponsiveUtil.isResponsive(activity);
    // The page configuration icon is toggled once on the whole decor view, not once per toolbar.
    VerticalEllipsisForConfig.showHidePageConfigurationIcon(activity.getWindow().getDecorView(), responsiveMode);
    for (TwsToolbar twsToolbar : twsToolbars) {
      View notificationView = twsToolbar.getNotificationView();
      if (notificationView != null) {
        BaseUIUtil.setVisible(notificationView, delegate.allowNotificationsOnToolbar());
        notificationView.requestLayout();
      }

      View searchView = twsToolbar.getSearchView();
      if (searchView != null) {
        BaseUIUtil.setVisible(searchView, delegate.allowGlobalSearch());
      }

      View verticalEllipsisMenu = twsToolbar.getOptionsMenuView();
      if (verticalEllipsisMenu != null) {
        BaseUIUtil.setVisible(verticalEllipsisMenu, responsiveMode);
      }

      View feedbackView = twsToolbar.getFeedbackView();
      // When feedback is disabled app-wide, the feedback view's visibility is left untouched.
      if (!AppFeatures.feedbackDisabled() && feedbackView != null) {
        boolean isShown = true;
        // Responsive mode hides feedback whatever the delegate says. Otherwise the delegate must
        // allow it, and the activity must be FeedbackCapable and ask for the button.
        if (responsiveMode) {
          isShown = false;
        } else if (!delegate.allowFeedback() || !(activity instanceof FeedbackCapable) || !((FeedbackCapable) activity).showFeedbackButton()) {
          isShown = false;
        }
        BaseUIUtil.setVisible(feedbackView, isShown);
      }

      TwsToolbar.NavDefaultDrawable navigationType = delegate.navigationType(twsToolbar);
      // A null navigation type keeps the toolbar's current navigation drawable.
      if (navigationType != null) {
        twsToolbar.setNavigationType(navigationType);
      }
      twsToolbar.requestLayout();
    }
  }
}
