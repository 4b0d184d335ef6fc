/*
 * Builds the welcome screen from a bit mask of button flags passed in its arguments, choosing the
 * branding text by white-label mode and routing every button to one WelcomeListener. createBundle
 * packs the mask and onCreateViewGuarded reads it back. The contact, demo and WHY_IB flags go to
 * initBottomButtonsPanel, and SIGN_UP shows a separate sign-up button. Click handlers read
 * m_listener only when clicked and do nothing while it is null.
 */
package atws.activity.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseActivity;
import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.LinksUtils;
import atws.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;

import configmenu.ConfigMenuUtils;

import control.AppContext;

import resources.StringResources;

import welcome.WelcomeListener;

public class WelcomeFragment extends LorvaViaBaseFragment {

    /**
     * Flags are distinct powers of two (1, 2, 4, 8), so they can be OR-ed into one int; SIGN_UP
     * drives the sign-up button, the other three fill the bottom panel.
     */
    public static final int SIGN_UP = 1;
    public static final int CONTACT_US = 2;

    private static final String BUTTON_FLAGS = "WelcomeFragment.buttonFlags";
    private WelcomeListener m_listener;
    public static final int TRY_DEMO = 4;
    public static final int WHY_IB = 8;

    /**
     * Example: createBundle(SIGN_UP | TRY_DEMO) stores 5, giving a visible sign-up button and a
     * one-button bottom panel.
     */
    public static Bundle createBundle(int i_buttonFlags) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUTTON_FLAGS, i_buttonFlags);
        return bundle;
    }

    /**
     * Counts the three panel flags to pick a one-, two- or three-button layout, then fills its
     * slots in a fixed order: contact first, demo next, WHY_IB last, each taking the next free id.
     * For CONTACT_US | WHY_IB (10) the count is 2, contact lands on firstButton and WHY_IB on
     * secondButton. With none of the three set, the stub is removed rather than inflated.
     */
    private void initBottomButtonsPanel(ViewGroup i_parent, ViewStub i_stub, int i_buttons) {
        boolean displayContact = (i_buttons & CONTACT_US) > 0;
        boolean displayDemo = (i_buttons & TRY_DEMO) > 0;
        boolean displayWhyIb = (i_buttons & WHY_IB) > 0;
        int numberButtons = (displayContact ? 1 : 0)
                + (displayDemo ? 1 : 0)
                + (displayWhyIb ? 1 : 0);

        int[] buttons;

        if (numberButtons == 0) {
            i_parent.removeView(i_stub);
        } else {
            switch (numberButtons) {
                case 1:
                    i_stub.setLayoutResource(R.layout.welcome_fragment_bottom_1btn);
                    buttons = new int[]{R.id.firstButton};
                    break;
                case 2:
                    i_stub.setLayoutResource(R.layout.welcome_fragment_bottom_2btn);
                    buttons = new int[]{R.id.firstButton, R.id.secondButton};
                    break;
                // Only three flags are counted, so this branch means all three are set.
                default: {
                    i_stub.setLayoutResource(R.layout.welcome_fragment_bottom_3btn);
                    buttons = new int[]{R.id.firstButton, R.id.secondButton, R.id.thirdIbButton};
                    break;
                }
            }

            View inflated = i_stub.inflate();

            int i = 0;
            if (displayContact) {
                TextView phoneNumber = inflated.findViewById(buttons[i]);
                phoneNumber.setText(R.string.CONTACT_US);
                phoneNumber.setOnClickListener(view -> {
                    if (m_listener != null) {
                        m_listener.onContactUs();
                    }
                });

                i++;
            }
            if (displayDemo) {
                TextView tryDemo = inflated.findViewById(buttons[i]);
                // The label switches to the return-to-demo text when the last login was a demo
                // one.
                tryDemo.setText(AppSettings.instance.isLastLoginIsDemo() ? R.string.RETURN_TO_THE_DEMO : R.string.TRY_THE_DEMO);
                tryDemo.setOnClickListener(view -> {
                    if (m_listener != null) {
                        m_listener.onTryDemo();
                    }
                });

                i++;
            }

            if (displayWhyIb) {
                TextView whyIb = inflated.findViewById(buttons[i]);
                whyIb.setText(StringResources.getStringReplaced(R.string.WHY_INTERACTIVE_BROKERS_3, "${companyNameLocal}"));
                whyIb.setOnClickListener(view -> {
                    if (m_listener != null) {
                        m_listener.onWhyIb();
                    }
                });
            }
        }
    }

    @Override
    public void onCreateGuarded(Bundle i_bundle) {
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater i_inflater, ViewGroup i_container, Bundle i_savedInstanceState) {
        ViewGroup layout = (ViewGroup) i_inflater.inflate(R.layout.welcome_fragment, i_container, false);

        boolean wlIsOn = AppContext.isWhiteLabel();
        Bundle bundle = getArguments();
        // A missing entry reads as 0, which removes the bottom panel and hides the sign-up button.
        int buttonFlags = bundle.getInt(BUTTON_FLAGS, 0);

        ViewStub companyLogoStub = layout.findViewById(R.id.companyLogoStub);
        // The inflated logo layout may lack a companyName view, hence the null checks in both
        // branches.
        View view = ConfigMenuUtils.inflateStub(companyLogoStub);
        TextView companyName = view.findViewById(R.id.companyName);

        if (!wlIsOn) {
            if (companyName != null) {
                companyName.setText("Example Mobile");
            }

        } else {
            if (companyName != null) {
                companyName.setText(AppContext.getCompanyName());
            }

            // Motto visibility is changed only in white-label mode, from a boolean resource;
            // otherwise it keeps its layout default.
            View wlCompanyMotto = layout.findViewById(R.id.companyMotto);
            ConfigMenuUtils.setViewVisible(wlCompanyMotto,
                    getResources().getBoolean(R.bool.show_company_motto_wl));
        }

        View separatorRectangle = layout.findViewById(R.id.separatorRectangle);
        // This must follow the branch above, because the separator copies the motto's final
        // visibility so that both show or hide together.
        separatorRectangle.setVisibility(layout.findViewById(R.id.companyMotto).getVisibility());

        ViewStub bottomButtonsPanel = layout.findViewById(R.id.bottomButtonsPanel);

        initBottomButtonsPanel(layout, bottomButtonsPanel, buttonFlags);

        View signupButton = layout.findViewById(R.id.signUpButton);
        if ((buttonFlags & SIGN_UP) > 0) {
            signupButton.setVisibility(View.VISIBLE);
            // White-label builds report an Unknown sign-up type straight to the listener; other
            // builds open the sign-up bottom sheet with it. Clicks are ignored while there is no
            // listener or no safe activity.
            signupButton.setOnClickListener(view12 -> {
                FragmentActivity activity = getActivityIfSafe();
                if (m_listener != null && activity != null) {
                    if (AppContext.isWhiteLabel()) {
                        m_listener.onSignup(LinksUtils.TwsSignupType.Unknown);
                    } else {
                        TwsSignupBottomSheetDialogFragment.show(activity, m_listener);
                    }
                }
            });
        } else {
            signupButton.setVisibility(View.GONE);
        }

        // A sign-up sheet already held under this tag by the parent fragment manager is given the
        // listener held at this moment. That listener is null if setOnWelcomeFragmentListener has
        // not been called yet.
        Fragment bottomSheetSignUpFragment =
                getParentFragmentManager().findFragmentByTag("TwsSignupBottomSheetDialogFragment");
        if (bottomSheetSignUpFragment != null) {
            ((TwsSignupBottomSheetDialogFragment) bottomSheetSignUpFragment).signupListener(m_listener);
        }

        layout.findViewById(R.id.tradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_listener != null) {
                    m_listener.onTrade();
                }
            }
        });

        TwsToolbar twsToolbar1 = layout.findViewById(R.id.twsToolbar0);

        View ellipsisIcon = twsToolbar1.findViewById(R.id.vertical_ellipsis_icon_id);

        // The options menu is requested only from a BaseActivity host, with a null menu argument,
        // so the outcome rests on that activity's own override.
        ellipsisIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    activity.onCreateOptionsMenu(null);
                }
            }
        });

        return layout;
    }

    public void setOnWelcomeFragmentListener(WelcomeListener i_listener) {
        m_listener = i_listener;
    }
}
