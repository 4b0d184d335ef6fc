package atws.activity.webdrv;

import atws.shared.ui.component.AccountChoicerView;

/**
 * A screen part with an account chooser.
 */
public interface IAccountChooserContextProvider {
    AccountChoicerView getAccountChoicerView();
}
