package atws.shared.ui;

import atws.shared.persistent.AppSettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.function.Consumer;

import atws.app.R;

/**
 * The app's title bar: the title and the menu's ellipsis.
 */
public class TwsToolbar extends LinearLayout {
    public TwsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tws_toolbar, this, true);
    }

    /**
     * The toolbar's search button, if it has one.
     */
    public android.view.View getSearchView() {
        return findViewById(atws.app.R.id.toolbar_search);
    }

    /**
     * The ⋮ that opens the page's configuration menu.
     */
    public android.view.View getOptionsMenuView() {
        return findViewById(R.id.vertical_ellipsis_icon_id);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * The icon of the toolbar's navigation button.
     */
    public enum NavDefaultDrawable {
        BACK, MENU, ACCOUNT, CLOSE
    }

    /**
     * Hears the toolbar's navigation button change.
     */
    public interface ToolbarListener {
        void onNavDrawableChanged(NavDefaultDrawable type);
    }

    private ToolbarListener m_listener;

    /**
     * The navigation icon of a screen's root page.
     */
    public static NavDefaultDrawable rootNavigationDrawable() {
        return getDefaultNavDrawable();
    }

    public static NavDefaultDrawable getDefaultNavDrawable() {
        return NavDefaultDrawable.MENU;
    }

    public void setToolbarListener(ToolbarListener listener) {
        m_listener = listener;
    }

    /**
     * The navigation button opens the screen's menu.
     */
    public android.view.View getNavigationView() {
        return findViewById(R.id.toolbar_nav);
    }

    /**
     * The notifications and feedback buttons, where the toolbar has them; else null.
     */
    public android.view.View getNotificationView() {
        return findViewById(R.id.toolbar_notification);
    }

    public android.view.View getFeedbackView() {
        return findViewById(R.id.impact_feedback_icon);
    }

    public void setNavigationType(NavDefaultDrawable type) {
        setNavDefaultDrawable(type);
    }

    public void setNavDefaultDrawable(NavDefaultDrawable type) {
        TextView navigationView = findViewById(R.id.toolbar_nav);
        navigationView.setText(type == NavDefaultDrawable.BACK ? "←" : type == NavDefaultDrawable.CLOSE ? "✕" : "☰");
        navigationView.setVisibility(VISIBLE);
        if (m_listener != null) {
            m_listener.onNavDrawableChanged(type);
        }
    }

    /**
     * The page's own buttons, by type with their text; a tap hands on the button's type.
     */
    public void setWebButtons(Map<String, String> buttons, Consumer<String> onTap) {
        ViewGroup holder = findViewById(R.id.toolbar_web_buttons);
        holder.removeAllViews();
        for (Map.Entry<String, String> button : buttons.entrySet()) {
            TextView view = new TextView(getContext());
            view.setText(button.getValue());
            view.setPadding(24, 0, 24, 0);
            view.setOnClickListener(v -> onTap.accept(button.getKey()));
            holder.addView(view);
        }
    }

    /**
     * The privacy switch hides the account's values; it shows where the page allows it.
     */
    public void setPrivacySwitchVisible(boolean visible) {
        TextView privacySwitch = findViewById(R.id.toolbar_privacy);
        privacySwitch.setVisibility(visible ? VISIBLE : GONE);
        privacySwitch.setSelected(AppSettings.instance.isPrivacyMode());
        privacySwitch.setOnClickListener(v -> {
            AppSettings.instance.setPrivacyMode(!AppSettings.instance.isPrivacyMode());
            v.setSelected(AppSettings.instance.isPrivacyMode());
        });
    }
}
