package feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the user's feedback: an e-mail to the broker's support with the given text.
 */
public class FeedbackLauncher {
    public static final String SUPPORT_ADDRESS = "support@broker.example";

    public static void launch(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_ADDRESS));
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(intent);
    }
}
