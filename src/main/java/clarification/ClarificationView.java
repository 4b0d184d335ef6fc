/*
 * Shows the symbols that need clarification as one comma-separated line when the given view is a
 * text view, so AAPL and IBM give "AAPL, IBM"; any other view is left unchanged.
 */
package clarification;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import crypto.ContractClarificationOrigin;

/**
 * Lists the symbols whose contracts the user must clarify.
 */
public class ClarificationView {
    private final View m_view;

    public ClarificationView(View view, int maxSymbols) {
        m_view = view;
    }

    public void show(List<String> symbols, ContractClarificationOrigin origin) {
        if (m_view instanceof TextView) {
            ((TextView) m_view).setText(String.join(", ", symbols));
        }
    }
}
