package atws.activity.base;

import android.util.Pair;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.function.BiConsumer;

import bottomsheet.BottomSheetConfig;

public interface BottomSheetSnackBarHost {

  void showBottomSheet(BottomSheetConfig bsConfig);

  /**
   * Shows snack-bar with custom style.
   *
   * @param text the text to show.
   * @param customStyleConfig optional custom style configurator: pair ( key, config-fun ).
   */
  void showSnackBar(String text, String duration,
                    Pair<String, BiConsumer<Snackbar, View/*host*/>> customStyleConfig);

  /**
   * Hosts that do not override this accept every bottom sheet config.
   */
  default boolean allowToShowBottomSheet(BottomSheetConfig bsConfig) {
    return true;
  }
}
