/*
 * Shows a crypto intro dialog with a close icon, an optional account label, an add-crypto button
 * and a learn-more link loaded asynchronously. The close icon and the add button both dismiss
 * first. They then drive the host activity's navigation only if it implements
 * IHomePageNavigationActivity, and the close icon switches back while the add button scrolls to
 * the crypto watchlist section. The learn-more link is requested from UarDataManager under
 * "learn_more_crypto". It becomes visible only once a non-empty link list arrives, with the view
 * work posted to the UI thread. onResume switches such a host to the home page.
 */
package atws.activity.crypto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.shared.msg.FeatureIntroDialogFragment;
import atws.shared.util.BaseUIUtil;

import control.AppContext;

import java.util.List;
import java.util.Map;

import app.uar.UarDataManager;

import browser.BrowserLauncher;

import ssolinks.LinkProcessor;
import ssolinks.SsoLink;

import resources.StringIds;
import resources.StringResources;
import resources.ThemeOverlay;
import resources.ViewIds;

import text.StringUtils;

import utils.AppLogger;

public class CryptoIntroDialogFragment extends FeatureIntroDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ThemeOverlay.crypto_intro_dialog, container, false);
        // The activity is read once here and captured by the click handlers; getActivity returns
        // null if the fragment is not attached.
        FragmentActivity activity = getActivity();

        View closeIcon = root.findViewById(ViewIds.close_button);

        closeIcon.setOnClickListener(view -> {
            dismiss();
            // For any other host the dialog is only dismissed.
            if (activity instanceof IHomePageNavigationActivity) {
                ((IHomePageNavigationActivity) activity).switchFragmentBack();
            }
        });

        // When an account label exists it is shown in place of the default header.
        if (AppContext.hasAccountLabel()) {
            TextView accountNumber = (TextView) root.findViewById(ViewIds.account_label);
            accountNumber.setVisibility(View.VISIBLE);
            accountNumber.setText(AppContext.accountLabel());

            root.findViewById(ViewIds.default_header).setVisibility(View.GONE);
        }

        TextView description = (TextView) root.findViewById(ViewIds.intro_description);
        description.setText(StringResources.getStringReplaced(StringIds.crypto_intro_text, "${companyNameShort}"));

        View addCryptoButton = root.findViewById(ViewIds.add_crypto_button);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        addCryptoButton.setVisibility(atws.shared.app.AppContext.instance().isCryptoEnabled() ? View.VISIBLE : View.INVISIBLE);

        addCryptoButton.setOnClickListener(view -> {
            dismiss();
            if (activity instanceof IHomePageNavigationActivity) {
                ((IHomePageNavigationActivity) activity)
                        .scrollToHomePageSection(IHomePageNavigationActivity.HomepageSection.CryptoWatchlist);
            }
        });

        // "Learn more" link
        TextView learnMoreTextView = (TextView) root.findViewById(ViewIds.learn_more_link);

        // On failure or an empty list the link keeps whatever visibility the layout gave it.
        UarDataManager.instance.getOrRequestLinks("learn_more_crypto", new LinkProcessor() {
            private void showLearnMoreLink(Map<String, List<SsoLink>> links, TextView learnMoreTextView, FragmentActivity activity) {
                // The lookup key must match the key passed to getOrRequestLinks.
                List<SsoLink> linksList = links.get("learn_more_crypto");
                if (!StringUtils.isEmpty(linksList)) {
                    // Only the first link in the list is used.
                    String link = linksList.get(0).getUrl();
                    learnMoreTextView.setVisibility(View.VISIBLE);

                    learnMoreTextView.setOnClickListener(view -> {
                        // The host is switched back before the browser opens.
                        if (activity instanceof IHomePageNavigationActivity) {
                            ((IHomePageNavigationActivity) activity).switchFragmentBack();
                        }
                        BrowserLauncher.openUrl(activity, link);
                    });
                }
            }

            @Override
            public void onFailure(String message) {
                AppLogger.warn("CryptoIntroDialogFragment: could not get learn_more_crypto link from server, reason: " + message);
            }

            @Override
            public void onLinks(Map<String, List<SsoLink>> links) {
                // The view is changed from the UI thread.
                BaseUIUtil.runOnUiThread(() -> showLearnMoreLink(links, learnMoreTextView, activity));
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof IHomePageNavigationActivity) {
            ((IHomePageNavigationActivity) activity).switchFragmentToHomePage();
        }
    }
}
