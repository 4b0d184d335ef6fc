/*
 * The main screen's homepage page, whose view is a scroll view holding one text. scrollToSection
 * looks up a view tagged with a section's name inside that scroll view and smoothly scrolls to it.
 */
package atws.activity.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.activity.crypto.IHomePageNavigationActivity;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import resources.StringResources;

/**
 * The homepage of the main screen, with its sections.
 */
public class HomepageFragment extends BaseFragment<EmptySubscription> implements RootContainerActivity.RootFragment {
    private ScrollView m_scroll;

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_scroll = new ScrollView(inflater.getContext());
        TextView text = new TextView(inflater.getContext());
        text.setText(R.string.HOMEPAGE);
        m_scroll.addView(text);
        return m_scroll;
    }

    /**
     * Scrolls to the section's view, tagged with the section's name.
     */
    public void scrollToSection(IHomePageNavigationActivity.HomepageSection section) {
        // Does nothing before the view is created or when no view carries the tag.
        View view = m_scroll == null ? null : m_scroll.findViewWithTag(section.name());
        if (view != null) {
            // getTop is measured within the found view's parent, so this scrolls correctly for
            // views that sit directly in the scroll content.
            m_scroll.smoothScrollTo(0, view.getTop());
        }
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.HOMEPAGE);
    }
}
