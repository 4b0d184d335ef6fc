package atws.impact.dialogs.cqe;

import atws.app.R;
import atws.shared.cqe.BaseCqePendingTasksBottomSheetFragment;

/**
 * The pending tasks' sheet of the Impact app, under its icon.
 */
public class ImpactCqePendingTasksBottomSheetFragment extends BaseCqePendingTasksBottomSheetFragment {
    @Override
    protected int layoutId() {
        return R.layout.impact_cqe_pending_tasks_sheet;
    }
}
