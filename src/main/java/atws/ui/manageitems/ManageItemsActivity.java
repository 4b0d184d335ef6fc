/*
 * Lets the user show, hide and reorder the ribbon metrics stored under the key passed in the
 * intent. On create, it reads the stored metrics into two lists: all keys in display order with
 * the visible ones first, and the visible subset. Each checkbox change or up-arrow press updates
 * these lists and writes them back at once through save. The up arrow also rebuilds the rows.
 */
package atws.ui.manageitems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import atws.activity.account.PortfolioRibbonData;
import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.persistent.UserPersistentStorage;
import ribbon.RibbonMetrics;

/**
 * The editor of a list of items, their order and which show; named by its storage key: the
 * user's ribbon metrics of that key, the shown ones first. A box shows or hides a metric, the
 * arrow moves it up; each change is saved.
 */
public class ManageItemsActivity extends BaseActivity {
    public static final String EXTRA_KEY = "atws.manage_items.key";
    /**
     * All metric keys in display order; the up arrow reorders this list.
     */
    private final List<String> m_keys = new ArrayList<>();
    /**
     * The keys now shown. Its own order does not matter, because save follows m_keys.
     */
    private final List<String> m_visible = new ArrayList<>();
    private LinearLayout m_list;

    public static void start(Activity activity, String storageKey, boolean fromConfigMenu) {
        activity.startActivity(new Intent(activity, ManageItemsActivity.class).putExtra(EXTRA_KEY, storageKey));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // With no storage or no metrics under the key, both lists stay empty, so only the title
        // shows.
        RibbonMetrics metrics = storage == null ? null : storage.getRibbonMetrics(getIntent().getStringExtra(EXTRA_KEY));
        if (metrics != null) {
            m_visible.addAll(metrics.visibleKeys);
            m_keys.addAll(metrics.visibleKeys);
            m_keys.addAll(metrics.hiddenKeys);
        }
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        setContentView(m_list);
        showItems();
    }

    private void showItems() {
        m_list.removeAllViews();
        TextView title = new TextView(this);
        title.setText(R.string.RIBBON_MANAGE_METRICS);
        m_list.addView(title);
        for (String key : m_keys) {
            PortfolioRibbonData metric = PortfolioRibbonData.byId(key);
            LinearLayout row = new LinearLayout(this);
            CheckBox box = new CheckBox(this);
            // A key that matches no known metric is shown as the raw key.
            box.setText(metric == null ? key : getString(metric.title()));
            box.setChecked(m_visible.contains(key));
            box.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked) {
                    m_visible.add(key);
                } else {
                    m_visible.remove(key);
                }
                save();
            });
            Button up = new Button(this);
            up.setText("\u25B2");
            // The first row's arrow is disabled, so index - 1 below never goes negative.
            up.setEnabled(m_keys.indexOf(key) > 0);
            up.setOnClickListener(view -> {
                int index = m_keys.indexOf(key);
                // Moves the key up one place: with keys [a, b, c], pressing on c gives [a, c, b].
                m_keys.add(index - 1, m_keys.remove(index));
                save();
                // The rows are rebuilt so their order and each arrow's enabled state match the new
                // list.
                showItems();
            });
            row.addView(box);
            row.addView(up);
            m_list.addView(row);
        }
    }

    private void save() {
        List<String> visible = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        for (String key : m_keys) {
            (m_visible.contains(key) ? visible : hidden).add(key);
        }
        UserPersistentStorage.getInstance().setRibbonMetrics(getIntent().getStringExtra(EXTRA_KEY), new RibbonMetrics(visible, hidden));
    }
}
