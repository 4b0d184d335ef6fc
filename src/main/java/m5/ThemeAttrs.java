package m5;

import resources.ColorAttr;

/**
 * The theme attributes the code resolves, under the name the account chooser's helper reads them.
 */
public class ThemeAttrs extends ColorAttr {
}
