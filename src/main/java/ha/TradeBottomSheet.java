package ha;

import ob.BottomSheet;

/**
 * A bottom sheet that enters a trade.
 */
public interface TradeBottomSheet extends BottomSheet {
}
