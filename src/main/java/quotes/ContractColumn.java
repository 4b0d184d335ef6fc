/*
 * Table column keyed "q.sy", whose width percentage comes from an integer resource read once at
 * class load.
 */
package quotes;

import atws.app.R;
import atws.shared.ui.table.TableColumn;

import resources.StringResources;

public class ContractColumn extends TableColumn {

  public static final int WIDTH_PERCENT = StringResources.getInt(R.integer.contract_column_width_percent);

  public ContractColumn() {
    super("q.sy", WIDTH_PERCENT);
  }

}
