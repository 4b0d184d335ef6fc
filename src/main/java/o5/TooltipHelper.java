package o5;

import android.view.Gravity;
import android.view.View;

import account.Account;
import atws.app.R;
import atws.shared.ui.TooltipData;
import atws.shared.ui.tooltip.BaseTooltip;
import atws.shared.ui.tooltip.Tooltip;

/**
 * The tooltip of a screen's account chooser: a picked account is named by the view the tooltip
 * points at, until the next pick or the release.
 */
public class TooltipHelper {
    private final View m_rootView;
    private final Integer m_anchorId;
    private Tooltip m_tooltip;

    /**
     * @param anchorId the view that the tooltip points at; the root view itself where null
     */
    public TooltipHelper(View rootView, Integer anchorId) {
        m_rootView = rootView;
        m_anchorId = anchorId;
    }

    public void onAccountSelected(Account account) {
        release();
        View anchor = m_anchorId == null ? m_rootView : m_rootView.findViewById(m_anchorId);
        if (anchor != null) {
            String text = anchor.getContext().getString(R.string.ACCOUNT_CHOSEN, account.displayName());
            m_tooltip = new BaseTooltip(anchor.getContext(), new TooltipData(0, text, null, null, Gravity.BOTTOM, false, null, null, text, null));
            m_tooltip.show(anchor);
        }
    }

    public void release() {
        if (m_tooltip != null) {
            m_tooltip.dismiss();
            m_tooltip = null;
        }
    }
}
