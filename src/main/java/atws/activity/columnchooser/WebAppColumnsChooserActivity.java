package atws.activity.columnchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.shared.ui.table.Column;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.TableColumnsModel;
import atws.shared.util.RequestCodes;

/**
 * The columns chooser of a table: it lists the layout's columns; closing it tells the table that
 * its layout changed.
 */
public class WebAppColumnsChooserActivity extends BaseActivity {
    public static final String EXTRA_LAYOUT_ID = "atws.layout_id";
    private static TableColumnsModel s_model;

    public static void startActivityForResult(Activity activity, TableColumnsModel model) {
        s_model = model;
        Intent intent = new Intent(activity, WebAppColumnsChooserActivity.class);
        if (model instanceof ColumnLayout) {
            intent.putExtra(EXTRA_LAYOUT_ID, ((ColumnLayout<?>) model).getLayoutId());
        }
        activity.startActivityForResult(intent, RequestCodes.LAYOUT_CHANGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        if (s_model instanceof ColumnLayout) {
            for (Column column : ((ColumnLayout<?>) s_model).columns()) {
                TextView item = new TextView(this);
                item.setText(column.getHeaderText());
                list.addView(item);
            }
        }
        setContentView(list);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_LAYOUT_ID, getIntent().getStringExtra(EXTRA_LAYOUT_ID)));
    }
}
