package atws.shared.ui;

public class PricePanelSettings {
    /**
     * The scrollable price panel: expanded or not, and the index it was scrolled to.
     */
    public static class State {
        public final boolean expanded;
        public final int position;

        public State(boolean expanded, int position) {
            this.expanded = expanded;
            this.position = position;
        }
    }
}
