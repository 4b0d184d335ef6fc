/*
 * Shows the activity's record list in a selectable list, reading the records from the activity on
 * every count, lookup and bind instead of keeping its own list. Each bind passes the record to a
 * view holder, which draws an up or down triangle from the record's change value, formats and
 * colors the change text, fills the external position holder and then calls the subclass's
 * bindExtra. updateFromRecord refreshes a single row by finding the record's current index.
 */
package atws.activity.portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import atws.activity.tradelaunchpad.TradeLaunchpadFormatter;
import atws.app.R;
import atws.shared.ui.component.SelectableListAdapter;
import atws.shared.ui.component.TriangleDrawable;
import atws.shared.util.BaseUIUtil;

import text.StringUtils;

import control.Record;

import resources.StringResources;

public abstract class PortfolioRecordAdapter<T extends PortfolioRecordAdapter.PortfolioRecordViewHolder> extends SelectableListAdapter<T, Record> {

    public final LayoutInflater inflater;

    public final BasePortfolioActivity records;

    public PortfolioRecordAdapter(BasePortfolioActivity activity, Context context) {
        super(0, 0);
        records = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return records.getRecords().size();
    }

    @Override
    public Record getRecord(int position) {
        return records.getRecords().get(position);
    }

    @Override
    public int getRecordPosition(Record record) {
        // indexOf matches by equals and returns -1 when the record is absent, which
        // updateFromRecord checks.
        return records.getRecords().indexOf(record);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reads the list again by position, so the activity's list must still hold that index at
        // bind time.
        holder.bind(records.getRecords().get(position));
    }

    public void updateFromRecord(Record record) {
        int recordIndex = getRecordPosition(record);
        // A record that is no longer in the list triggers no refresh.
        if (recordIndex != -1) {
            notifyItemChanged(recordIndex);
        }
    }

    public abstract static class PortfolioRecordViewHolder extends SelectableListAdapter.SelectableViewHolder{
        public final TextView symbolView;
        public final TextView changeView;
        public final View arrow;
        public final TriangleDrawable triangle;
        public final TextView extPosView;
        public final int positiveColor;
        public final int negativeColor;
        public final int transparentColor;

        public PortfolioRecordViewHolder(View view, SelectableListAdapter selectableListAdapter) {
            super(view, selectableListAdapter);
            arrow = view.findViewById(R.id.arrow);
            triangle = new TriangleDrawable();
            // Layouts without an arrow view skip the triangle entirely; when present, it starts
            // hidden until bind decides whether to show it.
            if (arrow != null) {
                arrow.setBackground(triangle);
                arrow.setVisibility(View.INVISIBLE);
            }
            symbolView = view.findViewById(R.id.symbol);
            changeView = view.findViewById(R.id.change);
            positiveColor = BaseUIUtil.getThemeColor(view, R.attr.tickUpColor);
            negativeColor = BaseUIUtil.getThemeColor(view, R.attr.tickDownColor);
            transparentColor = StringResources.getColor(R.color.transparent_black);
            extPosView = view.findViewById(R.id.ext_pos_holder);
        }

        public String formatText(Record record) {
            return TradeLaunchpadFormatter.formatChange(record);
        }

        public void bind(Record record) {
            boolean negDouble = BaseUIUtil.isNegative(record.getChange());
            if (arrow != null) {
                // The arrow is shown only when the change text is non-empty.
                BaseUIUtil.setVisible(arrow, StringUtils.isNotEmpty(record.getChange()));
                // Any change not judged negative draws an upward triangle in the tick-up color; a
                // change such as -1.5 draws a downward triangle in the tick-down color.
                if (!negDouble) {
                    triangle.setColor(positiveColor);
                    triangle.setDirection(TriangleDrawable.Direction.NORTH);
                } else {
                    triangle.setColor(negativeColor);
                    triangle.setDirection(TriangleDrawable.Direction.SOUTH);
                }
                // Makes the drawable redraw with its new color and direction.
                triangle.invalidateSelf();
            }

            changeView.setText(formatText(record));

            changeView.setTextColor(BaseUIUtil.getValueColor(record.getChange(), itemView.getContext()));
            BaseUIUtil.setExtPosHolder(extPosView, record.getExtPosHolder());
            // Runs last, so subclasses can override anything set above.
            bindExtra(record);
        }

        public abstract void bindExtra(Record record);
    }
}
