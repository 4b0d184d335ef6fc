package atws.ui.manageitems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.app.R;

/**
 * The editor of a list of items, their order and which show; named by its storage key.
 */
public class ManageItemsActivity extends BaseActivity {
    public static final String EXTRA_KEY = "atws.manage_items.key";

    public static void start(Activity activity, String storageKey, boolean fromConfigMenu) {
        activity.startActivity(new Intent(activity, ManageItemsActivity.class).putExtra(EXTRA_KEY, storageKey));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.RIBBON_MANAGE_METRICS);
        setContentView(title);
    }
}
