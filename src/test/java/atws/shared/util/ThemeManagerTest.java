/*
 * Checks how ThemeManager turns the stored theme setting and tick colour schema into a theme
 * resource, a theme name and a dark mode flag, and how ThemeSpec.pickBestTheme chooses among
 * candidates. Each test writes AppSettings through the storage of StorageTestBase and reads the
 * result back through the static helpers.
 */
package atws.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import atws.shared.persistent.AppSettings;
import atws.shared.persistent.StorageTestBase;
import atws.shared.persistent.TicksColorSchema;
import resources.ThemeResIds;

public class ThemeManagerTest extends StorageTestBase {

    @Test
    public void themeFollowsTheDarkModeSettingAndTheTickColours() {
        AppSettings.instance.setTheme("1");
        assertEquals(ThemeResIds.legacyDark, ThemeManager.resolveThemeId(context()));
        assertEquals("dark", ThemeManager.getThemeName(context()));

        // The inverse tick schema picks a separate resource for the same dark setting, and it
        // stays in effect when the theme goes back to "0" below.
        AppSettings.instance.setTicksColorSchema(TicksColorSchema.INVERSE);
        assertEquals(ThemeResIds.legacyDarkInverseTicks, ThemeManager.resolveThemeId(context()));
        AppSettings.instance.setTheme("0");
        assertEquals(ThemeResIds.legacyLightInverseTicks, ThemeManager.resolveThemeId(context()));
        assertTrue("legacy themes take no overlays", ThemeManager.getThemeOverlays().isEmpty());
    }

    @Test
    @Config(qualifiers = "night")
    public void systemSettingFollowsTheSystemNightMode() {
        // Under the night qualifier, "2" reads as dark, while "0" reads as light whatever the
        // system mode.
        AppSettings.instance.setTheme("2");
        assertTrue(ThemeManager.isDarkMode(context()));
        AppSettings.instance.setTheme("0");
        assertFalse(ThemeManager.isDarkMode(context()));
    }

    @Test
    public void bestThemeScoresEachMatchAndKeepsTheFirstOnATie() {
        AppSettings.instance.setTheme("1");
        AppSettings.instance.setIncreasedContrast(true);

        // Spec 3 differs from spec 2 only in its last flag and is picked, so with increased
        // contrast on, that flag adds to the score.
        assertEquals(3, ThemeSpec.pickBestTheme(context(), new ThemeSpec(1, 0, false, false),
                new ThemeSpec(2, 1, false, false), new ThemeSpec(3, 1, false, true)));
        assertEquals(10, ThemeSpec.pickBestTheme(context(), new ThemeSpec(10, 1, true, false), new ThemeSpec(11, 0, false, false)));
        // Both specs score the same, so the earlier one, 20, is returned.
        assertEquals(20, ThemeSpec.pickBestTheme(context(), new ThemeSpec(20, 0, true, false), new ThemeSpec(21, 0, true, false)));
    }
}
