package atws.activity.rating;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;

/**
 * Invites a friend to the broker: the referral page with its share actions. The intent names the
 * messages' texts (see putIntentExtras).
 */
public abstract class FriendReferralActivity<F extends FriendReferralFragment> extends BaseSingleFragmentActivity<F> {
    public static final String EXTRA_SHOW_PAGER = "atws.friend.referral.pager";
    public static final String EXTRA_SUBJECT = "atws.friend.referral.subject";
    public static final String EXTRA_SMS_CONTENT = "atws.friend.referral.sms";
    public static final String EXTRA_EMAIL_CONTENT = "atws.friend.referral.email";
    public static final String EXTRA_FINISH_ON_SHARE = "atws.friend.referral.finish";

    /**
     * @param showPager     whether the referral has more than its first page.
     * @param subjectId     the messages' subject.
     * @param smsContentId  the text message's text, followed by the referral link.
     * @param emailContentId the e-mail's and the shared text, followed by the referral link.
     * @param finishOnShare whether the screen closes once a share action ran.
     */
    public static void putIntentExtras(Intent intent, boolean showPager, int subjectId, int smsContentId, int emailContentId, boolean finishOnShare) {
        intent.putExtra(EXTRA_SHOW_PAGER, showPager).putExtra(EXTRA_SUBJECT, subjectId).putExtra(EXTRA_SMS_CONTENT, smsContentId)
                .putExtra(EXTRA_EMAIL_CONTENT, emailContentId).putExtra(EXTRA_FINISH_ON_SHARE, finishOnShare);
    }

    public abstract F createFriendReferralFragment(int index);

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public F createFragment() {
        return createFriendReferralFragment(0);
    }
}
