package atws.impact.contractdetails3.components;

import atws.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;

/**
 * The contract details' sheet that tells why the contract can't be traded.
 */
public class ImpactTradingRestrictedBottomSheetDialog extends BaseTradingRestrictedBottomSheetDialog {
    public static ImpactTradingRestrictedBottomSheetDialog newInstance(CharSequence message) {
        ImpactTradingRestrictedBottomSheetDialog dialog = new ImpactTradingRestrictedBottomSheetDialog();
        dialog.setArguments(args(message));
        return dialog;
    }
}
