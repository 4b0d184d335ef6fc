/*
 * Declares a table column that, besides what the base Column takes, must supply two field names
 * and a ColumnData that lists its options.
 */
package atws.shared.columnchooser;

import java.util.List;

import atws.shared.ui.table.Column;
import column.WebColumnOptionData;

/**
 * A column that the web app's column chooser names.
 */
public abstract class WebAppColumn extends Column {
    /**
     * Every value goes to the base Column unchanged.
     */
    public WebAppColumn(String id, int width, int alignment, int cellViewId, String[] headers) {
        super(id, width, alignment, cellViewId, headers);
    }

    public abstract String getWebAppFieldName();

    public abstract String getFieldName();

    public abstract ColumnData getColumnData();

    /**
     * The column's options.
     */
    public interface ColumnData {
        List<WebColumnOptionData> getOptions();
    }
}
