/*
 * Portfolio column that shows the last traded size. Its two factories serve the portfolio and
 * partition tables and differ only in sort field and in a width read from integer resources. The
 * cell holder gets its text from getLastSizeText and also records that text as a view tag.
 * Positions supply getLastSize, records supply record.getLastSize, and the column asks for the
 * LAST_SIZE market data field.
 */
package atws.activity.portfolio;

import android.view.View;

import atws.app.R;
import atws.shared.ui.table.Column;
import atws.shared.util.BaseUIUtil;

import columns.PortfolioBaseColumn;

import control.Record;

import marketdata.MarketDataFields;

import model.TableRow;

import portfolio.Position;

import resources.StringResources;

public class LastSizeColumn extends PortfolioBaseColumn {

    /**
     * Both widths are read from resources once, when the class loads, and are shared by every
     * instance.
     */
    public static final int lastSizeWidth = StringResources.getInt(R.integer.portfolio_last_size_width);

    public static final int partitionLastSizeWidth = StringResources.getInt(R.integer.partition_portfolio_last_size_width_port);

    public LastSizeColumn(String sortField, int width) {
        super(sortField, width, R.id.COLUMN_6, new String[]{StringResources.getString(R.string.LAST_SIZE)});
    }

    public static Column<? extends TableRow> createPortfolioColumn() {
        return Column.ofPortfolio(new LastSizeColumn("p.lst.sz", lastSizeWidth));
    }

    public static Column<? extends TableRow> createPartitionColumn() {
        return Column.ofPartition(new LastSizeColumn("pp.lst.sz", partitionLastSizeWidth));
    }

    @Override
    public String getShortHeaderText() {
        return StringResources.getString(R.string.LAST_SZ);
    }

    @Override
    public PortfolioBaseHolder createPositionHolder(View parentView) {
        return new PortfolioBaseHolder(parentView, this.getTextSize(), this.getTextColor()) {
            @Override
            public String getCellText(Position record) {
                // getLastSizeText comes from PortfolioBaseColumn. On each bind the parent view is
                // tagged with the current text under "LAST_SIZE_COLUMN".
                String result = LastSizeColumn.this.getLastSizeText(record);
                BaseUIUtil.tagView(parentView, result, "LAST_SIZE_COLUMN");
                return result;
            }
        };
    }

    @Override
    public String getPositionText(Position position) {
        return position.getLastSize();
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{MarketDataFields.LAST_SIZE};
    }

    @Override
    public String getRecordText(Record record) {
        return record.getLastSize();
    }

}
