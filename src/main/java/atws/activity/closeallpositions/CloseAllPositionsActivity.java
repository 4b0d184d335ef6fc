package atws.activity.closeallpositions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.app.R;

/**
 * The screen that closes all positions of the selected account.
 */
public class CloseAllPositionsActivity extends BaseActivity {

    public static void startActivity(BaseActivity<?> activity) {
        activity.startActivity(new Intent(activity, CloseAllPositionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.CLOSE_POSITIONS);
        setContentView(title);
    }
}
