/*
 * Defers portfolio work until a table model is attached to this table base. runWhenReady either
 * runs a task at once on the UI thread or wraps it, stores the wrapper in pendingTasks and posts
 * it. setTableModel posts every stored wrapper again whenever a non-null model arrives. onDestroy
 * empties the queue, so wrappers that still fire find themselves missing and skip their task. The
 * other methods forward logging, reload and pause calls to the current model when there is one,
 * and relay callbacks to the registered subscription.
 */
package atws.activity.portfolio;

import atws.shared.ui.table.TableBase;
import atws.shared.ui.table.TableModel;

import java.util.concurrent.ConcurrentLinkedQueue;

import portfoliotable.PortfolioControl;
import portfoliotable.PortfolioRow;

import threads.ThreadGuard;

import uportfolio.PortfolioSorting;

public abstract class BaseQueuedPortfolioPresenter<RowType extends PortfolioRow> extends TableBase<RowType> implements PortfolioControl {

    public BasePortfolioSubscription listener;
    /**
     * Holds wrappers that have not run yet; it is a concurrent queue because runWhenReady may add
     * wrappers off the UI thread while wrappers remove themselves when they fire.
     */
    public final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    public BaseQueuedPortfolioPresenter(PortfolioRecyclerAdapter<RowType> adapter) {
        super(adapter);
    }

    @Override
    public void onDestroy() {
        pendingTasks.clear();
        super.onDestroy();
    }

    public abstract boolean applyFilter(PortfolioSorting sorting, boolean flag, boolean flag1, boolean flag2);

    @Override
    public void setTableModel(TableModel<RowType> model) {
        super.setTableModel(model);

        if (model != null) {
            // Posting a wrapper again does no harm if an earlier copy already ran: that first run
            // removed it from the queue, so later copies skip the task.
            for (Runnable runnable : pendingTasks) {
                postRunnable(runnable);
            }
        }
    }

    public void logEvent(String eventName, int rowNumber) {
        TableModel<RowType> tablemodel = getTableModel();
        if (tablemodel != null)
            tablemodel.logEvent(eventName, rowNumber);
    }

    public void reloadData() {
        TableModel<RowType> tablemodel = getTableModel();
        if (tablemodel != null)
            tablemodel.reloadData();
    }

    public void notifyCallback() {
        // Copied into a local so that a setCallback between the null check and the call cannot
        // cause a null dereference.
        BasePortfolioSubscription listener = this.listener;
        if (listener != null)
            listener.onCallback();
    }

    public void setCallback(BasePortfolioSubscription callback) {
        listener = callback;
    }

    @Override
    public void onPause() {
        // The cast assumes the model is a PortfolioRecyclerAdapter; a null model skips
        // deactivation.
        PortfolioRecyclerAdapter host = (PortfolioRecyclerAdapter)getTableModel();
        if (host != null) {
            host.setActive(false);
            host.getUpdater().stop();
        }
    }

    // Runs the task at once when a model is attached and we are on the UI thread; otherwise queues it
    // until the model is (re)attached. A queued task is skipped if the queue was cleared on destroy.
    @Override
    public void runWhenReady(final Runnable task) {
        if ((getTableModel() != null) && ThreadGuard.isUiThread()) {
            task.run();
        } else {
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    // With no model yet, the wrapper stays queued and is posted again by the next
                    // setTableModel with a non-null model.
                    if (getTableModel() != null) {
                        // remove succeeds only for the first run after queuing, so a wrapper
                        // posted twice runs the task once.
                        if (pendingTasks.remove(this))
                            task.run();
                        else
                            getLogger().log("Queued task wrapper. Ignored to process task since already destroyed:" + task);
                    }
                }
            };
            pendingTasks.add(wrapper);
            postRunnable(wrapper);
        }
    }
}
