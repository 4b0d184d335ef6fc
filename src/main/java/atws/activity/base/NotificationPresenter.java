/*
 * Turns an AsyncToastMessage into on-screen UI for a BaseActivity. showPendingTasks is the widest
 * entry point: it routes the pending-tasks portal notification to a bottom sheet and any message
 * that is not a PortalNotification to showAlert. showAlert uses the account-approved dialog for
 * the ACCOUNT_APPROVED display rule and a NotificationSnackbar otherwise. The snackbar's layout,
 * buttons and duration are derived from the message's title and action list, and its links open
 * through AppClient.connectSimple.
 */
package atws.activity.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import atws.activity.openaccount.AccountApprovedDialog;
import atws.app.R;
import atws.impact.dialogs.cqe.ImpactCqePendingTasksBottomSheetFragment;
import atws.shared.cqe.BaseCqePendingTasksBottomSheetFragment;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.AlertDialogFragment;
import atws.shared.ui.component.ActionsBottomSheetFragment;
import atws.shared.ui.component.NotificationSnackbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.MobileTool;
import atws.shared.util.MobileToolParser;

import app.attrs.AppClient;

import com.google.android.material.snackbar.Snackbar;

import control.AppFeatures;

import ha.PortalNotification;
import portal.PortalTasks;

import java.util.List;

import text.StringUtils;

import ob.AsyncToastMessage;

import utils.AppLogger;

/**
 * Presents async notifications as snackbars, dialogs or bottom sheets.
 */
public class NotificationPresenter {

    public static boolean anyToolIsRelogin(List<AsyncToastMessage.Action> a) {
        return AppLogger.isTrue(BaseUIUtil.any(a, NotificationPresenter::isReloginTool));
    }

    /**
     * Parse failures are logged rather than thrown, and the still-null tool is then compared
     * against RELOGIN_LIVE.
     */
    public static boolean isReloginTool(AsyncToastMessage.Action a) {
        MobileTool t = null;
        try {
            t = MobileToolParser.parse(Uri.parse(a.url()));
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return StringUtils.areEqual(t, MobileTool.RELOGIN_LIVE);
    }

    /**
     * Opens the message's own link; the View parameter lets this method serve as a click handler.
     */
    public static void openBulletinLink(AsyncToastMessage b, View v) {
        AppClient.getInstance().connectSimple(b.link(), true);
    }

    public static void openActionLink(AsyncToastMessage.Action a, View v) {
        AppClient.getInstance().connectSimple(a.url(), true);
    }

    public static void showActionsSheet(BaseActivity a, AsyncToastMessage b, View v) {
        ActionsBottomSheetFragment.Companion.show(a, b);
    }

    /**
     * Checks the display rule again, so a direct call with any other rule falls back to the
     * snackbar.
     */
    public static void showAccountApprovedDialog(BaseActivity a, AsyncToastMessage b) {
        FragmentManager fragmentManager = a.getSupportFragmentManager();
        if ("ACCOUNT_APPROVED".equalsIgnoreCase(b.displayRule())) {
            List<AsyncToastMessage.Action> actions = b.actions();
            // At most two actions become dialog buttons, from the first and second captions, and
            // only the first action's URL is passed on; for example, three actions give two
            // buttons and the third action is dropped.
            int numOfButtons = StringUtils.isEmpty(actions) ? 0 : actions.size();
            Bundle args = AlertDialogFragment.createFragmentBundle(0, null, b.message(),
                    numOfButtons > 0 ? actions.get(0).caption() : null,
                    numOfButtons > 1 ? actions.get(1).caption() : null
            );
            args.putString(AccountApprovedDialog.Companion.urlArgKey(), numOfButtons > 0 ? actions.get(0).url() : null);
            AccountApprovedDialog approvedDialog = new AccountApprovedDialog();
            approvedDialog.setArguments(args);
            approvedDialog.show(fragmentManager, null);
        } else {
            AppLogger.error("Not impact build or ACCOUNT_APPROVED_DISPLAY_RULE missing. Showing old style toast.");
            showSnackbar(a, b);
        }
    }

    public static void showSnackbar(BaseActivity a, AsyncToastMessage b) {
        boolean withTitle = StringUtils.isNotEmpty(b.title());
        // There is one button whenever there are no actions, or exactly one action and no title;
        // for example, one action plus a title gives false, and two actions always give false.
        boolean singleButton = b.actions().size() == 0 || b.actions().size() == 1 && !withTitle;
        // A title forces false; otherwise the value is true when there are no actions or the first
        // caption has no spaces, so Open gives true and Log in gives false.
        boolean singleWord = (b.actions().size() == 0 || b.actions().get(0).caption().split(" ").length == 1) && !withTitle;
        // A relogin action keeps the snackbar up until it is dismissed, since LENGTH_INDEFINITE
        // has no timeout.
        int length = anyToolIsRelogin(b.actions()) ? Snackbar.LENGTH_INDEFINITE : NotificationSnackbar.DEFAULT_DURATION;

        NotificationSnackbar notification = NotificationSnackbar.make(a.snackBarView(), length, singleButton, singleWord);
        // The HTML message is rendered and then shrunk to 90 percent of the normal text size
        // across its whole length.
        Spanned htmlMessage = Html.fromHtml(b.message());
        SpannableString smallerText = new SpannableString(htmlMessage);
        smallerText.setSpan(new RelativeSizeSpan(0.9f), 0, smallerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notification.setText(smallerText);

        if (StringUtils.isNotEmpty(b.link())) {
            notification.getView().findViewById(R.id.snackbar_text).setOnClickListener(v -> openBulletinLink(b, v));
        }
        if (withTitle) {
            notification.setTitle(true, b.title());
        }
        // With no actions no button is added. One action gets an inline button, while several
        // actions, or one action with a title, get a more control that opens the actions sheet.
        if (b.actions().size() > 0 && singleButton) {
            AsyncToastMessage.Action action = b.actions().get(0);
            notification.setAction(action.caption(), v -> openActionLink(action, v));
        } else if (!singleButton) {
            notification.setMoreAction(v -> showActionsSheet(a, b, v));
        }

        notification.show();
    }

    public static void showAlert(BaseActivity a, AsyncToastMessage b) {
        if ("ACCOUNT_APPROVED".equalsIgnoreCase(b.displayRule())) {
            showAccountApprovedDialog(a, b);
        } else {
            showSnackbar(a, b);
        }
    }

    public static void showPendingTasks(BaseActivity a, AsyncToastMessage b) {
        FragmentManager fragmentManager = a.getSupportFragmentManager();
        if (b instanceof PortalNotification) {
            PortalNotification n = (PortalNotification) b;
            String id = n.id();
            // A PortalNotification with any other id shows nothing and does not reach showAlert.
            if (StringUtils.areEqual("pending_portal_tasks", id)) {
                Bundle arguments = new Bundle();
                arguments.putString("cqe.url", n.link());
                arguments.putString("cqe.message", n.message());
                arguments.putString("cqe.linkcaption", n.linkCaption());

                BaseCqePendingTasksBottomSheetFragment sheet;
                // Both sheet types receive the same url, message and link caption arguments.
                if (AppFeatures.isImpact()) {
                    sheet = new ImpactCqePendingTasksBottomSheetFragment();
                } else {
                    sheet = new CqePendingTasksBottomSheetFragment();
                }

                sheet.setArguments(arguments);
                sheet.show(fragmentManager, null);
                // After the sheet is shown, the tasks are marked shown and, if user storage is
                // available, the display time is saved in epoch milliseconds.
                PortalTasks.instance().markShown();
                UserPersistentStorage settings = UserPersistentStorage.getInstance();
                if (settings != null) {
                    settings.setLastShownToastPendingTasks(System.currentTimeMillis());
                }
            }
        } else {
            showAlert(a, b);
        }
    }
}
