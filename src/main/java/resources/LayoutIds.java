package resources;

import atws.app.R;

/**
 * The layouts the code inflates by name.
 */
public class LayoutIds {
    public static final int actionTooltip = R.layout.action_tooltip;
}
