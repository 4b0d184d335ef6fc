package atws.shared.ui.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TooltipData;
import atws.shared.util.BaseUIUtil;

/**
 * A tooltip of its data: the text, and the primary and secondary buttons that run the data's
 * actions. It stands a margin in from the anchor's end.
 */
public class BaseTooltip extends Tooltip {
    private final TooltipData m_data;

    public BaseTooltip(Context context, TooltipData data) {
        super(LayoutInflater.from(context).inflate(R.layout.impact_tooltip, null), data.placement());
        m_data = data;
        View view = getView();
        ((TextView) view.findViewById(R.id.description)).setText(data.primaryText());
        TextView primary = view.findViewById(R.id.primary_button);
        TextView secondary = view.findViewById(R.id.secondary_button);
        primary.setText(data.buttonText());
        secondary.setText(data.secondaryText());
        // The feedback tooltip sets the flag: its text shows with both buttons.
        primary.setVisibility(data.isButtonOnly() ? View.VISIBLE : View.GONE);
        secondary.setVisibility(data.isButtonOnly() ? View.VISIBLE : View.GONE);
        primary.setOnClickListener(v -> run(data.primaryAction()));
        secondary.setOnClickListener(v -> run(data.secondaryAction()));
    }

    private static void run(kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        if (action != null) {
            action.invoke();
        }
    }

    public TooltipData data() {
        return m_data;
    }

    public View tooltipView() {
        return getView();
    }

    public int startOffset(Rect anchorRect, Rect popupRect) {
        return 0;
    }

    /**
     * The margin between the popup's end and the anchor's.
     */
    public int endOffset(Rect anchorRect, Rect popupRect) {
        return BaseUIUtil.dpToPx(8);
    }

    public int measureWidth(int width) {
        return width;
    }

    @Override
    protected int xOffset(View anchor) {
        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        Rect popupRect = new Rect(0, 0, getView().getMeasuredWidth(), getView().getMeasuredHeight());
        return startOffset(anchorRect, popupRect) - endOffset(anchorRect, popupRect);
    }

    @Override
    protected int popupWidth(View anchor) {
        return measureWidth(anchor.getRootView().getWidth());
    }
}
