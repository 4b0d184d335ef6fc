package atws.activity.navmenu;

import android.app.Activity;

/**
 * The target of a collapse that stops only where its callback accepts: no screen is of this class.
 */
public class NavMenuBlankActivity extends Activity {
}
