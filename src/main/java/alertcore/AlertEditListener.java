package alertcore;

/**
 * The subscription of the alert editor screen.
 */
public interface AlertEditListener extends EditableAlertListener {
}
