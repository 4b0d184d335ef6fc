/*
 * Binds a row to a cell's TextView by passing the row to bindRow, which does nothing here. The
 * text and colour setters reach the view only when it is a TextView.
 */
package atws.shared.ui.table;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cells.CellData;
import model.TableRow;

/**
 * A cell that shows text.
 */
public class CellViewHolder extends CellHolder<Object, Object> {
    private final TextView m_text;

    public CellViewHolder(View view) {
        super(view);
        // Null for a view of any other type, and then setText and setTextColor do nothing.
        m_text = view instanceof TextView ? (TextView) view : null;
    }

    @Override
    public void bind(TableRow<Object, Object> row) {
        // The TableRow is passed on as CellData.
        bindRow(row);
    }

    public void bindRow(CellData row) {
    }

    public void setText(CharSequence text) {
        if (m_text != null) {
            m_text.setText(text);
        }
    }

    public void setSymbolText(CharSequence text) {
        setText(text);
    }

    public void setTextColor(int color) {
        if (m_text != null) {
            m_text.setTextColor(color);
        }
    }

    public int getDefaultTextColor() {
        return Color.BLACK;
    }

    /**
     * The width in characters that the cell shows; 0 for no limit.
     */
    public int getWidth() {
        return 0;
    }

    public TextView getAdditionalInfoView() {
        return null;
    }

    public int getSecTypeColor(String secType) {
        return Color.DKGRAY;
    }
}
