package atws.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * The icon of the toolbar's navigation button.
     */
    public enum NavDefaultDrawable {
        BACK, MENU
    }
}
