/*
 * Table adapter for scanner result rows. It lays out the columns and marks rows matching the
 * request's search text. Once per data load, it also highlights the row whose symbol equals that
 * text and runs onChangedListener. The inner ScannerRowsAdapter creates quote row holders and
 * writes the selected value back into the request on selection. It reads cell data from the
 * controller's quotes provider table model. Both notifyDataSetChanged and notifyDataSetInvalidated
 * call highlightMatchingRow. That method is gated by lastSize, and resetCount re-arms it.
 */
package scanner;

import android.app.Activity;
import android.view.View;

import atws.app.R;
import atws.shared.activity.base.TableDataSource;
import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.LeadingColumn;
import atws.shared.ui.table.MiddleColumn;
import atws.shared.ui.table.QuoteRowHolder;
import atws.shared.ui.table.RowAdapter;
import atws.shared.ui.table.RowFilter;
import atws.shared.ui.table.TrailingColumn;
import atws.shared.ui.table.WidthPercentColumn;

import contract.Conid;

import java.util.List;

import cells.CellData;

import quote.QuoteData;

import resources.StringResources;

import scannercore.BaseScannerAdapter;
import scannercore.BaseScannerController;
import scannercore.ScannerQuotesProvider;
import scannercore.ScannerResults;

import scanresult.OneQuery;

import text.StringUtils;

public class ScannerQuotesAdapter extends BaseScannerAdapter {

  public final BaseScannerController controller;
  /**
   * Zero means the symbol match has not yet run for the current data. It is set to the row count
   * on the first non-empty data and cleared only by resetCount.
   */
  public int lastSize = 0;
  /**
   * Read once from resources when the class loads and shared by every instance for the second
   * column's width.
   */
  public static final int lastColumnWidthPercent = StringResources.getInteger(R.integer.scanners_last_column_width_percent);
  public Runnable onChangedListener;

  public class ScannerRowsAdapter extends RowAdapter<CellData, Conid, QuoteData> {
    public ScannerRowsAdapter() {
    }

    @Override
    public CellHolder createHolder(View view, int n) {
      return new QuoteRowHolder(view);
    }

    @Override
    public CellHolder createRowHolder(View view, CellData CellData) {
      return new QuoteRowHolder(view);
    }

    @Override
    public boolean onRowSelected(int row, List<CellData> data) {
      boolean result = super.onRowSelected(row, data);
      CellData CellData = data.get(row);
      // After the base selection handling, the selected value is stored on the request when one
      // exists.
      OneQuery reqParams = ScannerQuotesAdapter.this.scannerResults().request();
      if (reqParams != null) {
        reqParams.setSelection(selectedValue());
      }
      return result;
    }

    @Override
    public TableDataSource<Conid, QuoteData> dataSource() {
      // Returns null when there is no controller or the controller has no quotes provider.
      BaseScannerController controller = getController(ScannerQuotesAdapter.this);
      ScannerQuotesProvider quotes = null;
      if (controller != null) {
        quotes = getController(ScannerQuotesAdapter.this).quotesProvider();
      }
      if (quotes != null) {
        return quotes.tableModel();
      }
      return null;
    }

    @Override
    public void onChanged() {
      ScannerQuotesAdapter.this.notifyChange();
    }
  }

  public ScannerQuotesAdapter(Activity activity, ScannerResults results, BaseScannerController controller) {
    // Columns are passed in order: leading, fixed-percent width, middle, two null slots, trailing.
    super(activity, results, R.layout.scanner_quote_row, new LeadingColumn(), new WidthPercentColumn(lastColumnWidthPercent), new MiddleColumn(), null, null, new TrailingColumn());
    this.controller = controller;
    // The constructor reads request().searchText() without a null check, so the results must carry
    // a request.
    String searchString = scannerResults().request().searchText();
    highlighter().init(rows());
    if (StringUtils.isNotEmpty(searchString)) {
      // Highlighting with the search text is skipped when that text is null or empty; rows are
      // still initialised at 268.
      highlighter().highlight(searchString, rows());
    }
  }

  public void resetCount() {
    this.lastSize = 0;
  }

  public void setOnChangedListener(Runnable onChangedListener) {
    this.onChangedListener = onChangedListener;
  }

  public final void highlightMatchingRow() {
    // Example: the first notify arrives with 12 rows, so lastSize becomes 12 and the match runs;
    // later notifies skip until resetCount. With empty or null data lastSize stays 0, and the next
    // notify tries again.
    if (this.lastSize == 0) {
      List<CellData> data = this.rows();
      boolean listContainsData = data != null ? true : false;
      int size = listContainsData ? data.size() : 0;
      if (size > 0) {
        String newSearchString = scannerResults().request().searchText();
        // lastSize is set before the search text is checked, so even an empty search text uses up
        // the one check.
        this.lastSize = size;
        if (StringUtils.isNotEmpty(newSearchString)) {
          final String searchString = newSearchString;
          int position = indexOf(new RowFilter<CellData>() {
            @Override
            public boolean accept(CellData cellData) {
              // The comparison ignores case, so a search of "abc" matches symbol "ABC".
              return StringUtils.equalsIgnoreCase(cellData.symbol(), searchString);
            }
          });

          // A negative index means no row matched; nothing is highlighted and the listener does
          // not run.
          if (position >= 0) {
            highlighter().highlightAt(position, data);
            Runnable runnable = this.onChangedListener;
            if (runnable != null) {
              runnable.run();
            }
          }
        }
      }
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // The base notify runs first so the highlight search sees the updated rows.
    super.notifyDataSetChanged();
    highlightMatchingRow();
  }

  @Override
  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
    highlightMatchingRow();
  }

  @Override
  public RowAdapter<CellData, Conid, QuoteData> createRowAdapter() {
    return new ScannerRowsAdapter();
  }

  public static BaseScannerController getController(ScannerQuotesAdapter scannerQuotesAdapter) {
    return scannerQuotesAdapter.controller;
  }
}
