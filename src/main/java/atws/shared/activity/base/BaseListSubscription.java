package atws.shared.activity.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The subscription of a list screen: the bound screen part (a ListHost) shows the list, its
 * loading and its errors on the UI thread.
 */
public abstract class BaseListSubscription<T extends Activity> extends ActivitySubscription<T> {
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BaseListSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * The bound screen part shows the list anew, which ends its loading.
     */
    public void notifyTableChanged() {
        handler.post(() -> {
            ListHost host = host();
            if (host != null) {
                host.onTableChanged();
            }
        });
    }

    public void onActivityDestroyed(T activity) {
    }

    private ListHost host() {
        return getBoundFragment() instanceof ListHost ? (ListHost) getBoundFragment() : null;
    }

    /**
     * A screen part that shows a list subscription.
     */
    public interface ListHost {
        void onTableChanged();

        void showLoading(boolean loading);

        void showError(String message);
    }

    public class ErrorHandler {
        public void show(String message, Handler handler) {
            handler.post(() -> {
                ListHost host = host();
                if (host != null) {
                    host.showError(message);
                }
            });
        }
    }

    public class TableHelper {
        public void startLoading() {
            showLoading(true);
        }

        /**
         * The table leaves its loading state.
         */
        public void reset() {
            showLoading(false);
        }

        private void showLoading(boolean loading) {
            handler.post(() -> {
                ListHost host = host();
                if (host != null) {
                    host.showLoading(loading);
                }
            });
        }
    }
}
