package atws.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of an order screen that outlives its recreation: the side and the order being edited
 * (0 for a new order). Subclasses write their own flags after these.
 */
public abstract class OrderStateBase implements Parcelable {
    public char side = 'B';
    public long orderId;

    public OrderStateBase() {
    }

    public OrderStateBase(Parcel src) {
        side = (char) src.readInt();
        orderId = src.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(side);
        dest.writeLong(orderId);
    }

    public static boolean readBool(Parcel src) {
        return src.readInt() != 0;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }
}
