/*
 * Shows a cancelable popup that lists page-configuration items supplied by a ConfigMenuProvider.
 * The constructor calls initLayout, builds four candidate container widths, inflates the content
 * view, links cancellation to the provider and then calls refreshItems before setView.
 * refreshItems takes the provider's item list, appends extra action or feedback items depending on
 * settings and the host, and hands the list to populateItems. populateItems renders the items that
 * are not hidden in propertyVisibility and picks a container width from widthSteps.
 * setItemVisibility and refresh re-run this rendering. Subclasses supply the layout, the container
 * id and initLayout.
 */
package atws.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.configmenu.ConfigMenuDialog;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.BaseDialog;
import atws.shared.log.Uploader;
import atws.shared.persistent.AppSettings;
import atws.shared.util.BaseUIUtil;

import resources.StringResources;
import text.StringUtils;
import control.AppFeatures;

import page.config.PageConfigItemRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.AppLogger;
import utils.Environment;

/**
 * The base implementation of popup for configuration of the current tab.
 */
public abstract class  PageConfigDialog extends BaseDialog implements ConfigMenuDialog {

  /**
   * The map with properties like "is visible" for items.
   * The map's key is the 'title' property.
   * The map's value is the boolean "is visible" property.
   * Does not contain default values.
   */
  public final Map<String, Boolean> propertyVisibility = new HashMap<>();

  // TODO: may automatically calculate this way
  public final int[] widthSteps = new int[4];
  public final Activity                  hostActivity;
  /**
   * Inflated in the constructor; populateItems finds the item container inside it by
   * getContainerId().
   */
  public        ViewGroup                 dialogContentView;

  public final ConfigMenuProvider configProvider;

  public PageConfigDialog(Activity host, ConfigMenuProvider configProvider, int themeId) {
    super(host, themeId);
    hostActivity = host;
    initLayout();

    // Step i is minWidth plus i times 56dp; at density 1 the steps are minWidth, +56, +112 and
    // +168 px.
    int minWidth = StringResources.getDimenPx(R.dimen.page_config_container_minimum_width);
    int widthStep = BaseUIUtil.dpToPx(56);
    for (int i = 0; i < widthSteps.length; i++) {
      widthSteps[i] = minWidth + widthStep * i;
    }

    // Set before refreshItems runs, because refreshItems and the item renderers read this field.
    this.configProvider = configProvider;
    dialogContentView = (ViewGroup) getLayoutInflater().inflate(getLayoutId(), null);

    // Back or a touch outside cancels the dialog, and the listener then tells the provider to
    // dismiss the page configuration dialog.
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialog) {
        configProvider.dismissPageConfigurationDialog();
      }
    });
    // Needs dialogContentView and configProvider already set, so it must stay after the inflate
    // and the assignment.
    refreshItems();
    setView(dialogContentView);
  }

  /**
   * Adds at most one FEEDBACK item: the list is scanned first, so calling this again on the same
   * list adds nothing.
   */
  public static void addFeedbackItem(List<PageConfigContext<? extends Object>> itemsList) {
    for (PageConfigContext configItem : itemsList) {
      if (PageConfigContext.PageConfigType.FEEDBACK == configItem.type()) {
        return;
      }
    }

    PageConfigContext feedbackConfigItem = new PageConfigContext(null, PageConfigContext.PageConfigType.FEEDBACK, null, null,
        true, "Feedback", null);
    itemsList.add(feedbackConfigItem);
  }

  /**
   * Duplicates are detected by comparing against the localized REPORT_PROBLEM title, not by item
   * type.
   */
  public static void addReportProblemItem(final Activity activity, List<PageConfigContext<? extends Object>> itemsList) {
    for (PageConfigContext configItem : itemsList) {
      if (StringUtils.areEqual(configItem.title(), StringResources.getString(R.string.REPORT_PROBLEM))) {
        return;
      }
    }

    Runnable reportProblemRunnable = new Runnable() {
      @Override public void run() {
        Uploader.uploadLogs(activity, true, Uploader.LogType.USER);
      }
    };

    PageConfigContext reportProblemItem = new PageConfigContext( StringResources.getString( R.string.REPORT_PROBLEM ),
                                                                PageConfigContext.PageConfigType.ACTION, reportProblemRunnable , null, "UploadDiagnostics" );
    itemsList.add(reportProblemItem);
  }

  /**
   * After one failed install the shared flag stays set, so later calls skip the attempt.
   */
  private void initPrivateHotKeys() {
    if (!BaseUIUtil.privateHotKeyAccessFailed) {
      try {
        PrivateHotKeyManager.install(hostActivity);
      } catch (Exception e) {
        BaseUIUtil.privateHotKeyAccessFailed = true;
        AppLogger.error("PrivateHotKeyManager access error: " + e, e);
      }
    }
  }

  @Override public void refresh() {
    refreshItems();
  }

  /**
   * Keys must be String and values Boolean; a null value fails on unboxing. Entries with an empty
   * key are logged and skipped, and the list is re-rendered afterwards.
   */
  @Override public void setItemVisibility(List<Pair<Object, Object>> propertyVisibilityPairs) {
    for (Pair<Object, Object> pair : propertyVisibilityPairs) {
      String key = (String) pair.first;
      boolean value = (Boolean) pair.second;
      if (StringUtils.isNotEmpty(key)) {
        propertyVisibility.put(key, value);
      } else {
        AppLogger.warn("PageConfigurationDialog: property 'title' is mandatory .");
      }
    }
    refreshItems();
  }

  /**
   * An exception during touch dispatch is logged and the event is reported as not handled.
   */
  @Override public boolean dispatchTouchEvent(final MotionEvent ev) {
    boolean result;
    try {
      result = super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      result = false;
      AppLogger.error("error in PageConfigurationDialog.dispatchTouchEvent() Showing=" + isShowing() + e + "; ev=" + ev, e);
    }
    return result;
  }

  public abstract void initLayout();

  public abstract int getContainerId();

  public abstract int getLayoutId();

  public final void populateItems(ViewGroup viewGroup, List<PageConfigContext<? extends Object>> itemsList) {
    ViewGroup containerViewGroup = viewGroup.findViewById(getContainerId());
    // Clears earlier views so a refresh replaces the items rather than appending to them.
    containerViewGroup.removeAllViews();

    // A null or empty list leaves the container empty and keeps its current width.
    if (StringUtils.isEmpty(itemsList)) {
      return;
    }

    final LayoutInflater inflater = getLayoutInflater();
    int itemWidth = BaseUIUtil.dpToPx(280);
    int separatorPadding = StringResources.getDimenPx(R.dimen.page_config_dialog_background_stroke_width);
    int iconsWidth = 0;
    int correspondingWidth = 0;
    boolean wide = true;
    for (PageConfigContext<? extends Object> itemData : itemsList) {
      String title = itemData.title();
      boolean isVisible = true;
      if (StringUtils.isNotEmpty(title)) {
        Boolean isVisibleFromMap = propertyVisibility.get(title);
        // Items with an empty title, or with no entry in the map, are shown.
        isVisible = isVisibleFromMap != null ? isVisibleFromMap : true;
      }
      if (isVisible) {
        PageConfigItemRenderer configItemView = new PageConfigItemRenderer(itemData, inflater, containerViewGroup, configProvider, hostActivity);

        View v = configItemView.render();
        TextView titleTV = (TextView) v.findViewById(R.id.item_title);
        if (titleTV != null) {
          // Measures at most 280dp wide, with an unspecified height.
          v.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST), 0);
          int newTitleWidth = (int) titleTV.getPaint().measureText(titleTV.getText().toString());
          // The measured width minus horizontal padding is treated as the width of the item's
          // icons.
          int newIconsWidth = v.getMeasuredWidth() - (v.getPaddingStart() + v.getPaddingEnd());
          iconsWidth = Math.max(newIconsWidth, iconsWidth);
          // wide follows only the item with the largest measured width plus title width; it is
          // true when that item has no width beyond its padding.
          if (v.getMeasuredWidth() + newTitleWidth > correspondingWidth) {
            wide = newIconsWidth <= 0;
            correspondingWidth = v.getMeasuredWidth() + newTitleWidth;
          }
        }

        if (PageConfigContext.PageConfigType.SEPARATOR == itemData.type()) {
          // Separators are 1dp high and full width, inset on both sides by the background stroke
          // width, with optional nav_s top and bottom margins.
          ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUIUtil.dpToPx(1));
          int topMargin = itemData.hasTopMargin() ? StringResources.getDimenPx(R.dimen.nav_s) : 0;
          int bottomMargin = itemData.hasBottomMargin() ? StringResources.getDimenPx(R.dimen.nav_s) : 0;
          lp.setMargins(separatorPadding, topMargin, separatorPadding, bottomMargin);
          containerViewGroup.addView(v, lp);
        } else {
          containerViewGroup.addView(v);
        }
      }
    }

    // Example: correspondingWidth 300, iconsWidth 40 and wide true give 340; with steps 200, 256,
    // 312 and 368 the loop picks 368. If no step is larger, the last step is used.
    correspondingWidth = correspondingWidth + (wide ? iconsWidth : 0);
    int containerWidth = 0;
    for (int containerWidthStep : widthSteps) {
      containerWidth = containerWidthStep;
      if (containerWidthStep > correspondingWidth) {
        break;
      }
    }

    ((ViewGroup.LayoutParams) containerViewGroup.getLayoutParams()).width = containerWidth;
    // Setting the params again applies the changed width.
    containerViewGroup.setLayoutParams(containerViewGroup.getLayoutParams());
  }

  /**
   * Refresh contents of PageConfigurationItems
   */
  public final void refreshItems() {
    // Extra items are appended directly to the list the provider returns.
    List<PageConfigContext<? extends Object>> confiItemList = configProvider.configItemsList();
    if (AppSettings.instance.isExtendedLog()) {
      addReportProblemItem(hostActivity, confiItemList);
    }

    // The debug hot-key item appears only in a debug build with extended logging and with feedback
    // turned off.
    if (!AppFeatures.feedbackEnabled() && Environment.instance().isDebugBuild() && AppSettings.instance.isExtendedLog()) {
      Runnable debugKeyRunnable = () -> initPrivateHotKeys();
      confiItemList.add(new PageConfigContext(StringResources.getString(R.string.INVOKE_DEBUG_KEY), PageConfigContext.PageConfigType.ACTION,
          debugKeyRunnable, null, "InvokeDebugHotKey"));
    }

    // The Feedback item needs feedback enabled and a FeedbackSupport host that allows it.
    if (AppFeatures.feedbackEnabled() && hostActivity instanceof FeedbackSupport && ((FeedbackSupport)hostActivity).allowFeedback()) {
      addFeedbackItem(confiItemList);
    }
    // Renders into the content view inflated in the constructor.
    populateItems(dialogContentView, confiItemList);
  }
}
