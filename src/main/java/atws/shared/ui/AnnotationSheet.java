/*
 * Shows a field's explanation in a bottom sheet over the topmost tracked screen, with the account
 * id and the page name in front. With no screen to host the sheet, a warning is logged and nothing
 * shows.
 */
package atws.shared.ui;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import account.Account;
import activity.ActivityTracker;
import utils.AppLogger;

/**
 * The sheet that explains a field of a page, for an account.
 */
public class AnnotationSheet {
    public static void show(Account account, String page, String text) {
        Activity activity = ActivityTracker.topActivity();
        if (activity == null) {
            AppLogger.warn("No screen for the annotation of " + page);
            return;
        }
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        TextView view = new TextView(activity);
        // For account U1, page Margin and an empty text, the sheet reads "U1 Margin". A null
        // account drops the id, and a non-empty text adds ": " and the text.
        view.setText((account == null ? "" : account.getAccountId() + " ") + page + (text.isEmpty() ? "" : ": " + text));
        sheet.setContentView(view);
        sheet.show();
    }
}
