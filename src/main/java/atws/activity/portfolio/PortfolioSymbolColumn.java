/*
 * Defines the portfolio symbol column in a normal and a partition variant. Its holder writes the
 * symbol text fitted to the column width, plus a line of additional info coloured by security
 * type. It also shows a leg arrow on partition rows.
 */
package atws.activity.portfolio;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.CellHolder;
import atws.shared.util.BaseUIUtil;

import text.StringUtils;

import columntypes.ColumnTypes;

import search.SearchSections;

import portfolio.Position;

import resources.StringResources;

public class PortfolioSymbolColumn extends PortfolioColumn {

    /**
     * Both widths are read once from integer resources.
     */
    public static final int symbolWidth = StringResources.getInteger(R.integer.portfolio_symbol_width_port);
    public static final int partitionSymbolWidth = StringResources.getInteger(R.integer.partition_portfolio_symbol_width_port);

    public PortfolioSymbolColumn(String id, int width, int headerCellTemplateId, int cellTemplateId) {
        super(id, width, headerCellTemplateId, cellTemplateId);
        // Every instance is marked with the SYMBOL column type.
        setColumnType(ColumnTypes.SYMBOL);
    }

    public PortfolioSymbolColumn() {
        // The default column uses id "p.sy"; the partition variant uses "pp.sy" with the partition
        // cell layout.
        this("p.sy", symbolWidth, R.layout.table_header_cell, R.layout.contract_and_addinfo_new);
    }

    public static PortfolioSymbolColumn createPartitionSymbolColumn() {
        return new PortfolioSymbolColumn("pp.sy", partitionSymbolWidth, R.layout.table_header_cell, R.layout.partition_contract_and_addinfo);
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return new SymbolCellHolder(view);
    }

    public static class SymbolCellHolder extends PortfolioColumn.PositionViewHolder {
        public final int grayColor;
        public final View legArrow;

        public SymbolCellHolder(View view) {
            super(view);
            grayColor = StringResources.getColor(R.color.GRAY);
            // In right-to-left layouts the mirrored arrow view is used.
            legArrow = BaseUIUtil.isRtl()
                    ? view.findViewById(R.id.leg_arrow_rtl)
                    : view.findViewById(R.id.leg_arrow);
        }

        @Override
        public void onRowBound(Position portfolioRow) {
            SearchSections searchSection = portfolioRow.getSecTypeInfo();
            setSymbolText(portfolioRow.getSymbolText(getWidth()));

            TextView addInfo = getAdditionalInfoView();
            // Cell layouts without an info view skip the whole block.
            if (addInfo != null) {

                String additionalInfo = portfolioRow.getDescription();
                // The contract full name is used only when the description is empty and the
                // fallback setting is on. For example, an empty description with the fallback off
                // hides the view.
                if (StringUtils.isEmpty(additionalInfo) && AppSettings.instance.showContractNameFallback()) {
                    additionalInfo = portfolioRow.getPosition().getFullName();
                }

                if (StringUtils.isNotEmpty(additionalInfo)) {
                    addInfo.setVisibility(View.VISIBLE);
                    addInfo.setText(additionalInfo);
                } else {
                    addInfo.setVisibility(View.GONE);
                }

                // The colour is set even when the view is hidden; rows with no security-type
                // section use gray.
                addInfo.setTextColor(searchSection != null ? getSecTypeColor(searchSection.getSecType()) : grayColor);
            }
            // The leg arrow is shown only on partition rows.
            BaseUIUtil.setVisible(legArrow, portfolioRow.isPartitionRow());
        }
    }
}
