/*
 * Each disclaimer carries the string resource id of its text, which textId returns for showing it.
 */
package p5;

import atws.app.R;

/**
 * The disclaimers that screens show.
 */
public class DisclaimerDialogs {
    public enum Disclaimer {
        NO_PAPER_ACCOUNT(R.string.NO_PAPER_ACCOUNT);

        private final int m_textId;

        Disclaimer(int textId) {
            m_textId = textId;
        }

        public int textId() {
            return m_textId;
        }
    }
}
