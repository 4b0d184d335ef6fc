package atws.activity.base;

/**
 * The logic of the regular app's screens.
 */
public class DefaultActivityLogic extends BaseActivityLogic {
    public DefaultActivityLogic(ActivityInterface activityInterface) {
        super(activityInterface);
    }
}
