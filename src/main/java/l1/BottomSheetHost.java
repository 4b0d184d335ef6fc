package l1;

import ob.BottomSheet;

/**
 * A screen that decides which bottom sheets may show over it.
 */
public interface BottomSheetHost {
    boolean allowToShowBottomSheet(BottomSheet bottomSheet);
}
