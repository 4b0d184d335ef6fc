/*
 * Builds, in code, a vertical list of check boxes with one box per page from itemsForManageTabs.
 * Each box is checked as that stream says, and it can be changed only where the page's visibility
 * may change. On finish the boxes are written, in list order, as the pages' order with their
 * visibility, but only if user storage exists. A local "PortfolioPagesEditorClosed" broadcast is
 * then sent before the activity closes.
 */
package atws.activity.portfolio.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import atws.activity.base.BaseActivity;
import atws.activity.portfolio.PortfolioPages;
import atws.shared.persistent.UserPersistentStorage;

/**
 * The portfolio's tabs editor: a switch per tab that may be hidden. The choice is stored when the
 * editor closes, and the portfolio hears that it closed.
 */
public class PortfolioPagesEditActivity extends BaseActivity {
    /**
     * Pages paired with their boxes in the editor's order; finish reads the choice from here, so
     * the list must hold exactly what onCreate added.
     */
    private final List<Pair<PortfolioPages, CheckBox>> m_items = new ArrayList<>();

    public static Intent createStartIntent(Activity activity) {
        return new Intent(activity, PortfolioPagesEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Each pair gives the page and whether it shows now, which becomes the box's first state.
        for (Pair<PortfolioPages, Boolean> page : PortfolioPages.itemsForManageTabs().collect(Collectors.toList())) {
            CheckBox item = new CheckBox(this);
            item.setText(page.first.title());
            item.setChecked(page.second);
            item.setEnabled(page.first.visibilityCanBeChanged());
            list.addView(item);
            m_items.add(new Pair<>(page.first, item));
        }
        setContentView(list);
    }

    /**
     * The pages in the editor's order with the user's choice; the others keep their place.
     */
    @Override
    public void finish() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // With no storage the choice is dropped, but the broadcast still goes out.
        if (storage != null) {
            List<Pair<String, Boolean>> order = new ArrayList<>();
            for (Pair<PortfolioPages, CheckBox> item : m_items) {
                order.add(new Pair<>(item.first.symbol(), item.second.isChecked()));
            }
            storage.setPortfolioPagesOrder(order);
        }
        // Sent on every close, whether or not anything was stored.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PortfolioPagesEditorClosed"));
        super.finish();
    }
}
