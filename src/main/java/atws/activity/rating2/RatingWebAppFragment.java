package atws.activity.rating2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.rating.InAppReviewWebApp;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.web.WebAppDataHolder;

/**
 * The rating web app's page, in a bottom sheet that the user may close once the page has given its
 * result.
 */
public class RatingWebAppFragment extends RestWebAppFragment<InAppReviewWebApp> implements WebDrivenFragment.BottomSheetHost {
    public static final String TRIGGER = "atws.rating.trigger";

    /**
     * Once shown, the rating wizard waits this long before it shows again.
     */
    private static final long WIZARD_PERIOD = 30L * 24 * 60 * 60 * 1000;

    /**
     * Shows the rating wizard where its show time has come and the user has not suppressed it
     * (the page's "request_rating_dismissed" may); its next show time is then a period away.
     */
    public static void showIfDue(FragmentManager fragmentManager, String trigger) {
        long now = System.currentTimeMillis();
        if (!AppSettings.instance.isSuppressRatingWizard() && now >= AppSettings.instance.getRatingWizardShowTime()) {
            AppSettings.instance.setRatingWizardShowTime(now + WIZARD_PERIOD);
            show(fragmentManager, trigger);
        }
    }

    /**
     * Shows the page in its sheet; the trigger tells what asked for the rating.
     */
    public static Sheet show(FragmentManager fragmentManager, String trigger) {
        Sheet sheet = new Sheet();
        Bundle args = new Bundle();
        args.putString(TRIGGER, trigger);
        sheet.setArguments(args);
        sheet.setCancelable(false);
        sheet.show(fragmentManager, "RatingWebApp");
        return sheet;
    }

    @Override
    public InAppReviewWebApp newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        InAppReviewWebApp webApp = new InAppReviewWebApp(key);
        webApp.setTrigger(getArguments() == null ? null : getArguments().getString(TRIGGER));
        return webApp;
    }

    private DialogFragment sheet() {
        Fragment parent = getParentFragment();
        return parent instanceof DialogFragment ? (DialogFragment) parent : null;
    }

    public void setBottomSheetCancelable() {
        DialogFragment sheet = sheet();
        if (sheet != null) {
            sheet.setCancelable(true);
        }
    }

    @Override
    public void dismissWebAppBottomSheet() {
        DialogFragment sheet = sheet();
        if (sheet != null) {
            sheet.dismissAllowingStateLoss();
        }
    }

    /**
     * The sheet that holds the page.
     */
    public static class Sheet extends TwsBottomSheetDialogFragment {
        private final int m_containerId = R.id.web_app_page_holder;

        @Override
        public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(m_containerId);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (getChildFragmentManager().findFragmentById(m_containerId) == null) {
                RatingWebAppFragment page = new RatingWebAppFragment();
                page.setArguments(getArguments());
                getChildFragmentManager().beginTransaction().add(m_containerId, page).commitNow();
            }
        }

        public RatingWebAppFragment page() {
            return (RatingWebAppFragment) getChildFragmentManager().findFragmentById(m_containerId);
        }
    }
}
