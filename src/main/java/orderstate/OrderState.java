package orderstate;

import android.os.Parcel;

import atws.shared.activity.orders.OrderStateBase;

/**
 * The state of an order controller that outlives its screen: the side and the order (0 for a
 * position).
 */
public class OrderState extends OrderStateBase {
    public OrderState(char side, long orderId) {
        this.side = side;
        this.orderId = orderId;
    }

    private OrderState(Parcel src) {
        super(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderState> CREATOR = new Creator<OrderState>() {
        @Override
        public OrderState createFromParcel(Parcel src) {
            return new OrderState(src);
        }

        @Override
        public OrderState[] newArray(int size) {
            return new OrderState[size];
        }
    };
}
