package atws.activity.base;

import atws.app.R;
import atws.shared.cqe.BaseCqePendingTasksBottomSheetFragment;

/**
 * The pending tasks' sheet of the app.
 */
public class CqePendingTasksBottomSheetFragment extends BaseCqePendingTasksBottomSheetFragment {
    @Override
    protected int layoutId() {
        return R.layout.cqe_pending_tasks_sheet;
    }
}
