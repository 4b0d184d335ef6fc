package tooltip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.impact.feedback.EmojIcon;
import atws.shared.ui.tooltip.Tooltip;

/**
 * A tooltip of its own layout on a background colour; its icons hand the one picked to the data,
 * and the tooltip closes.
 */
public class TooltipBase extends Tooltip {
    public TooltipBase(Context context, ToolTipHandler.ToolTipData data, int backgroundColor, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null), android.view.Gravity.TOP);
        getView().setBackgroundColor(backgroundColor);
    }

    public View tooltipView() {
        return getView();
    }

    public void bindIcon(View icon, EmojIcon emojIcon, ToolTipHandler.ToolTipData data) {
        icon.setOnClickListener(v -> {
            dismiss();
            data.onIcon(emojIcon);
        });
    }

    public int measureWidth(int width) {
        return width;
    }

    @Override
    protected int popupWidth(View anchor) {
        return measureWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
