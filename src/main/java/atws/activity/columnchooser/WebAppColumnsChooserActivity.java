/*
 * The caller's table model is kept in a static field between the static starter and onCreate, and
 * its layout id is passed in the intent. Every checkbox change rebuilds the full list of checked
 * column ids and saves it under that layout id.
 */
package atws.activity.columnchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.ui.table.Column;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayouts;
import atws.shared.ui.table.TableColumnsModel;
import atws.shared.util.RequestCodes;

/**
 * The columns chooser of a table: a box for each column the table may show, checked for those of
 * its layout; a tap saves the layout, and closing it tells the table that its layout changed.
 */
public class WebAppColumnsChooserActivity extends BaseActivity {
    public static final String EXTRA_LAYOUT_ID = "atws.layout_id";
    /**
     * Shared with the starter; onCreate reads whatever model was set last.
     */
    private static TableColumnsModel s_model;

    public static void startActivityForResult(Activity activity, TableColumnsModel model) {
        s_model = model;
        Intent intent = new Intent(activity, WebAppColumnsChooserActivity.class);
        if (model instanceof ColumnLayout) {
            // A model that is not a ColumnLayout adds no id, so layoutId is null in onCreate.
            intent.putExtra(EXTRA_LAYOUT_ID, ((ColumnLayout<?>) model).getLayoutId());
        }
        activity.startActivityForResult(intent, RequestCodes.LAYOUT_CHANGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layoutId = getIntent().getStringExtra(EXTRA_LAYOUT_ID);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.MANAGE_COLUMNS);
        list.addView(title);
        List<CheckBox> boxes = new ArrayList<>();
        for (Column column : ColumnLayouts.choices()) {
            CheckBox box = new CheckBox(this);
            box.setText(column.getHeaderText());
            // Checked when the model's layout holds that column's id; with a null or non-layout
            // model, no box starts checked.
            box.setChecked(s_model instanceof ColumnLayout && ((ColumnLayout<?>) s_model).findById(column.getId()) != null);
            box.setOnCheckedChangeListener((view, checked) -> {
                List<String> ids = new ArrayList<>();
                // The box at index i was built from choices() at index i in the same loop, so the
                // two lists line up; the saved ids keep choices() order.
                for (int i = 0; i < boxes.size(); i++) {
                    if (boxes.get(i).isChecked()) {
                        ids.add(ColumnLayouts.choices().get(i).getId());
                    }
                }
                ColumnLayouts.save(layoutId, ids);
            });
            boxes.add(box);
            list.addView(box);
        }
        setContentView(list);
        // Set on create, so any way of leaving returns RESULT_OK with the layout id.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_LAYOUT_ID, layoutId));
    }
}
