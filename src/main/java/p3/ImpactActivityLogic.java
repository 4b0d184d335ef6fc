package p3;

import atws.activity.base.BaseActivityLogic;

/**
 * The logic of the second app flavour's screens.
 */
public class ImpactActivityLogic extends BaseActivityLogic {
    public ImpactActivityLogic(ActivityInterface activityInterface) {
        super(activityInterface);
    }
}
