/*
 * Builds one referral page from its arguments. The description and action layouts are inflated
 * into their holders, and the picture, title and details are filled in. Then the four share
 * actions are set up and disabled. The fragment registers with LinkRegistry for the
 * "friend_referral" link type; when links arrive, the first URL of that type is stored on the
 * view's thread, and the actions are enabled only if a URL exists. share reads the subject and
 * message ids from the host activity's intent, then sends a text message, an e-mail, a clipboard
 * copy or a chooser share. If the intent asks for it, the activity finishes afterwards.
 */
package atws.activity.rating;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import control.LinkRegistry;
import ssolinks.SsoLink;

/**
 * A page of the referral: its picture, title and details, and the share actions (1 text message,
 * 2 e-mail, 4 copy the link, 8 share) that send the user's referral link. The actions wait for the
 * link, which the server gives as the "friend_referral" link.
 */
public class FriendReferralFragment extends BaseFragment<EmptySubscription> {
    public static final int SMS = 1;
    public static final int EMAIL = 2;
    public static final int URL = 4;
    public static final int SHARE = 8;
    /**
     * The actions are single bits, so a mask combines them: ALL_ACTIONS is 1|2|4|8 = 15, while
     * SMS|URL = 5 offers only those two.
     */
    public static final int ALL_ACTIONS = SMS | EMAIL | URL | SHARE;
    private static final String LINK_TYPE = "friend_referral";

    /**
     * Null until the links arrive; it is written and read only on the UI thread.
     */
    private String m_url;

    /**
     * The arguments of a page: its index, the layouts of its description and actions, its picture,
     * title and details, and whether it is the impact app's.
     */
    public static Bundle createBundle(int index, int descriptionLayout, int actionsLayout, int imageId, int titleId, String details, boolean isImpact) {
        // The keys must match those read in onCreateViewGuarded and onViewCreatedGuarded.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("descriptionLayout", descriptionLayout);
        bundle.putInt("actionsLayout", actionsLayout);
        bundle.putInt("image", imageId);
        bundle.putInt("title", titleId);
        bundle.putString("details", details);
        bundle.putBoolean("impact", isImpact);
        return bundle;
    }

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when the fragment has no arguments, so it must be made with a
        // bundle such as createBundle gives.
        Bundle args = requireArguments();
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.friend_referral, container, false);
        // Attached to their holders; setActionsEnabled and initShareAction later look the buttons
        // up in the whole view, so their ids must be in these layouts.
        inflater.inflate(args.getInt("descriptionLayout"), view.findViewById(R.id.friend_referral_description_holder), true);
        inflater.inflate(args.getInt("actionsLayout"), view.findViewById(R.id.friend_referral_actions_holder), true);
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ((ImageView) view.findViewById(R.id.friend_referral_image)).setImageResource(args.getInt("image"));
        ((TextView) view.findViewById(R.id.friend_referral_title)).setText(args.getInt("title"));
        ((TextView) view.findViewById(R.id.friend_referral_details)).setText(args.getString("details"));
        setupDisclaimerTextView(view.findViewById(R.id.friend_referral_disclaimer));
        // All four actions are offered; only the impact flag decides whether their pictures show.
        initShareButtons(view, ALL_ACTIONS, args.getBoolean("impact"));
        // The buttons stay disabled until a referral link is known.
        setActionsEnabled(view, false);
        LinkRegistry.instance().register(LINK_TYPE, new ssolinks.LinkProcessor() {
            @Override
            public void onLinks(Map<String, List<SsoLink>> links) {
                List<SsoLink> referral = links.get(LINK_TYPE);
                // Only the first link of the type is used; a missing or empty list gives null,
                // which keeps the buttons disabled.
                String url = referral == null || referral.isEmpty() ? null : referral.get(0).getUrl();
                // The callback's thread is not assumed, so the field and the buttons change on the
                // view's thread.
                view.post(() -> {
                    m_url = url;
                    setActionsEnabled(view, url != null);
                });
            }

            @Override
            public void onFailure(String error) {
                // On failure the URL stays unset and the actions stay disabled.
                logger().err(".onFailure: no referral link: " + error);
            }
        });
    }

    private static void setActionsEnabled(View view, boolean enabled) {
        for (int id : new int[]{R.id.smsButton, R.id.smsImageButton, R.id.emailButton, R.id.emailImageButton, R.id.urlButton, R.id.urlImageButton,
                R.id.shareButton, R.id.shareImageButton}) {
            View button = view.findViewById(id);
            // Ids missing from the inflated layouts are skipped.
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    public void initShareButtons(View contentView, int buttons, boolean isImpact) {
        initShareAction(contentView, R.id.smsImageButton, R.id.smsButton, SMS, buttons, isImpact);
        initShareAction(contentView, R.id.emailImageButton, R.id.emailButton, EMAIL, buttons, isImpact);
        initShareAction(contentView, R.id.urlImageButton, R.id.urlButton, URL, buttons, isImpact);
        initShareAction(contentView, R.id.shareImageButton, R.id.shareButton, SHARE, buttons, isImpact);
    }

    /**
     * The action's picture and caption show where the buttons name it (the picture only in the impact
     * app), and each runs it.
     */
    public void initShareAction(View contentView, int imageButtonId, int buttonId, int action, int buttons, boolean isImpact) {
        // For example, with buttons = 5 the EMAIL action gives 5 & 2 = 0, so both views are
        // hidden, while URL gives 5 & 4 = 4, so it is offered.
        boolean offered = (buttons & action) != 0;
        View image = contentView.findViewById(imageButtonId);
        View button = contentView.findViewById(buttonId);
        // The picture shows only when the action is offered and this is the impact app; the
        // caption shows whenever the action is offered.
        image.setVisibility(offered && isImpact ? View.VISIBLE : View.GONE);
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        // Listeners are set even on hidden views, and a disabled view does not deliver clicks.
        image.setOnClickListener(v -> share(action));
        button.setOnClickListener(v -> share(action));
    }

    public void setupDisclaimerTextView(TextView disclaimerTV) {
        disclaimerTV.setText(R.string.FRIEND_REFERRAL_DISCLAIMER);
    }

    private String text(String extra) {
        Activity activity = requireActivity();
        int id = activity.getIntent().getIntExtra(extra, 0);
        // An id of 0 means no text, so the message is the link alone; otherwise it is the string,
        // a space, then the link.
        return (id == 0 ? "" : getString(id) + " ") + m_url;
    }

    /**
     * Runs the share action with the referral link.
     */
    public void share(int action) {
        Activity activity = requireActivity();
        Intent intent = activity.getIntent();
        // A subject id of 0 gives an empty subject.
        int subjectId = intent.getIntExtra(FriendReferralActivity.EXTRA_SUBJECT, 0);
        String subject = subjectId == 0 ? "" : getString(subjectId);
        if (action == SMS) {
            // "smsto:" with no number leaves the choice of recipient to the messaging app.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text(FriendReferralActivity.EXTRA_SMS_CONTENT)));
        } else if (action == EMAIL) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, text(FriendReferralActivity.EXTRA_EMAIL_CONTENT)));
        } else if (action == URL) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(subject, m_url));
            // The copied clip is labelled with the subject, and a short toast confirms the copy.
            Toast.makeText(activity, R.string.FRIEND_REFERRAL_LINK_COPIED, Toast.LENGTH_SHORT).show();
        } else {
            // Any other action value lands here as a plain-text share, with the chooser titled by
            // the subject.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, text(FriendReferralActivity.EXTRA_EMAIL_CONTENT)), subject));
        }
        // The activity finishes after the action has started or the link has been copied, but only
        // when the intent asks for it.
        if (intent.getBooleanExtra(FriendReferralActivity.EXTRA_FINISH_ON_SHARE, false)) {
            activity.finish();
        }
    }
}
