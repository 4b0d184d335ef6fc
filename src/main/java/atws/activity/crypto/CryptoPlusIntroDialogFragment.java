/*
 * Shows a Crypto Plus intro dialog with a close icon, an optional account label in place of the
 * default header, a theme-dependent icon and a description whose title part is drawn in the
 * theme's accent color. The learn-more button dismisses the dialog and then opens the CRYPTO SSO
 * action in the internal browser. All views are set up once in onCreateView.
 */
package atws.activity.crypto;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import atws.shared.msg.FeatureIntroDialogFragment;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeManager;

import browser.BrowserLauncher;

import control.AppContext;

import resources.ColorAttr;
import resources.DrawableIds;
import resources.StringIds;
import resources.StringResources;
import resources.ThemeOverlay;
import resources.ViewIds;

import ssoserver.SsoAction;
import ssoserver.SsoActionBrowserType;

public class CryptoPlusIntroDialogFragment extends FeatureIntroDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ThemeOverlay.crypto_plus_intro_dialog, container, false);

        View closeIcon = root.findViewById(ViewIds.close_button);

        closeIcon.setOnClickListener(view -> {
            dismiss();
        });

        if (AppContext.hasAccountLabel()) {
            TextView accountNumber = (TextView) root.findViewById(ViewIds.account_label);
            accountNumber.setVisibility(View.VISIBLE);
            accountNumber.setText(AppContext.accountLabel());

            root.findViewById(ViewIds.default_header).setVisibility(View.GONE);
        }

        View learnMoreButton = root.findViewById(ViewIds.learn_more_button);
        ImageView iconCryptoPlus = root.findViewById(ViewIds.crypto_plus_icon);
        // This activity is used as the context for the theme check, the drawable and the accent
        // color; getActivity returns null if the fragment is not attached.
        FragmentActivity context = getActivity();

        // The icon follows the current dark or light mode.
        int iconDrawableResId = ThemeManager.isDarkMode(context) ? DrawableIds.crypto_plus_icon_dark : DrawableIds.crypto_plus_icon_light;
        iconCryptoPlus.setImageDrawable(AppCompatResources.getDrawable(context, iconDrawableResId));

        TextView description = root.findViewById(ViewIds.plus_description);
        String plus = StringResources.getString(StringIds.crypto_plus_title);
        String subscribeMessage = StringResources.getString(StringIds.crypto_plus_message);
        // Title and message are joined by one space. The span then colors only the title: with a
        // 4-character title, indices 0 to 3 get the accent color, and the space and message do
        // not.
        SpannableString spannableString = new SpannableString(plus + " " + subscribeMessage);
        spannableString.setSpan(
                new ForegroundColorSpan(BaseUIUtil.getThemeColor(context, ColorAttr.accent_color)),
                0,
                plus.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        description.setText(spannableString);

        learnMoreButton.setOnClickListener(view -> {
            // The dialog closes before the SSO page opens.
            dismiss();
            BrowserLauncher.openSso(SsoAction.CRYPTO, SsoActionBrowserType.INTERNAL);
        });

        return root;
    }
}
