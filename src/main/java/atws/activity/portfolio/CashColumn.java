/*
 * Table column for cash rows that shows the formatted symbol and the position's market value with
 * a caption. The column creates one CashViewHolder per cell. The holder looks up its views once,
 * and bind fills them from the CashRow's Position. The static factory uses the sort field
 * "pp.cash", and the no-argument constructor uses "p.cash".
 */
package atws.activity.portfolio;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.component.PrivacyModeTextView;
import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.Column;
import atws.shared.util.BaseUIUtil;

import cash.CashRows;

import model.TableRow;

import portfolio.CashRow;
import portfolio.Position;

import resources.StringResources;

import text.StringUtils;

import utils.AppLogger;

public class CashColumn extends Column {

    public CashColumn(String sortField) {
        // The header is the single localized SYMBOL string, and the cell is placed under the
        // COLUMN_0 id.
        super(sortField, 100, 3, R.id.COLUMN_0, new String[]{StringResources.getString(R.string.SYMBOL)});
    }

    public static CashColumn createPortfolioCashColumn() {
        return new CashColumn("pp.cash");
    }

    public CashColumn() {
        this("p.cash");
    }

    @Override
    public CellHolder createCellHolder(View parentView) {
        return new CashViewHolder(parentView, this.getTextColor());
    }

    public static class CashViewHolder extends CashRows.Holder {

        public final TextView symbolText;

        public final PrivacyModeTextView marketValueText;

        public final TextView marketValueCaptionText;

        public CashViewHolder(View parentView, int textColor) {
            super(parentView);
            // The symbol and market value views may be missing from a layout, so each is tagged
            // only when found. The caption is passed to tagTextView without a check.
            symbolText = (TextView) parentView.findViewById(R.id.SYMBOL);
            if (symbolText != null)
                BaseUIUtil.tagView(symbolText, symbolText.getText().toString(), "SYMBOL");
            marketValueText = (PrivacyModeTextView) parentView.findViewById(R.id.MARKET_VALUE);
            if (marketValueText != null)
                BaseUIUtil.tagView(marketValueText, marketValueText.getText().toString(), "MARKET_VALUE");
            marketValueCaptionText = (TextView) parentView.findViewById(R.id.MARKET_VALUE_CAPTION);
            BaseUIUtil.tagTextView(marketValueCaptionText, R.string.MARKET_VALUE, "MARKET_VALUE_CAPTION");
        }

        @Override
        public void bind(TableRow row) {
            super.bind(row);

            // Rows that are not CashRow keep whatever super.bind set. A CashRow without a Position
            // only logs a warning and leaves the views showing their previous content.
            if (row instanceof CashRow) {
                CashRow cashRow = (CashRow) row;
                Position position = cashRow.getPosition();
                if (position == null) {
                    AppLogger.warn("no position for row: " + row);
                } else {
                    String name = BaseUIUtil.formatSymbol(cashRow.getSymbol());
                    symbolText.setText(name);
                    String value = position.getMarketValue();
                    // A non-empty value is colored by getValueColor, gets italic style when
                    // position.isItalic, and shows the caption. An empty or null value clears the
                    // text and removes the caption from layout with GONE.
                    if (StringUtils.isNotEmpty(value)) {
                        marketValueText.setText(value);
                        marketValueText.setTextColor(BaseUIUtil.getValueColor(position.getMarketValue(), this.getContext()));

                        // The style is derived from the view's current typeface, so its family is
                        // kept and only italic or normal changes.
                        Typeface tf = Typeface.create(marketValueText.getTypeface(),
                                position.isItalic() ? Typeface.ITALIC : Typeface.NORMAL);
                        marketValueText.setTypeface(tf);
                        marketValueCaptionText.setVisibility(View.VISIBLE);
                    } else {
                        marketValueText.setText("");
                        marketValueCaptionText.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "PortfolioCashViewHolder[rowType=" + this.getRowType() + "]";
        }
    }
}
