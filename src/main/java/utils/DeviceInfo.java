package utils;

import android.content.Context;

import control.ContractType;

/**
 * Texts as the device shows them.
 */
public class DeviceInfo {
    /**
     * The order's description; for a contract without a price, without its price part.
     */
    public static String formatDescription(Context context, String description, ContractType type) {
        if (type.isPriced()) {
            return description;
        }
        int at = description.indexOf(" @ ");
        return at < 0 ? description : description.substring(0, at);
    }
}
