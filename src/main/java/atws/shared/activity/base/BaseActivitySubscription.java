package atws.shared.activity.base;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen's subscription that runs tasks on its screen. A task that could not run while no screen
 * was bound runs when one binds, until it completes.
 */
public abstract class BaseActivitySubscription<T extends Activity> extends ActivitySubscription<T> {
    private final List<ActivityTask> m_tasks = new CopyOnWriteArrayList<>();

    public BaseActivitySubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public void runTask(ActivityTask task) {
        m_tasks.add(task);
        task.execute(activity());
    }

    @Override
    public void onActivityBound(T activity) {
        super.onActivityBound(activity);
        for (ActivityTask task : m_tasks) {
            task.execute(activity);
        }
    }

    /**
     * A task on the screen, given null while none is bound.
     */
    public abstract class ActivityTask {
        public abstract void execute(T activity);

        public void complete() {
            m_tasks.remove(this);
        }
    }
}
