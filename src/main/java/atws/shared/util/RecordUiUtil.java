package atws.shared.util;

import android.widget.Button;

import contract.SecType;
import control.Record;
import portfolio.PortfolioUtils;
import resources.StringResources;

/**
 * What a record's screens show of it.
 */
public class RecordUiUtil {
    public static void setButtonText(Button button, int textId) {
        button.setText(StringResources.getString(textId));
    }

    /**
     * A held option or future, which expires, may be rolled to a later expiry.
     */
    public static boolean canRoll(Record record) {
        SecType type = record == null ? null : SecType.get(record.secType());
        return (type == SecType.OPTION || type == SecType.FUTURE) && PortfolioUtils.isNotZero(record.position());
    }
}
