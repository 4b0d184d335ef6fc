package atws.shared.activity.login;

import java.util.Arrays;
import java.util.Locale;

import atws.shared.persistent.AppSettings;
import text.StringUtils;

public class LanguageUtil {
    /**
     * In Chinese, Japanese and Korean markets a rising price is shown red and a falling one green.
     */
    /**
     * The language the user chose, else the device's.
     */
    public static String getLanguage() {
        String language = AppSettings.instance == null ? null : AppSettings.instance.getLanguage();
        return StringUtils.isNotEmpty(language) ? language : Locale.getDefault().getLanguage();
    }

    /**
     * The app's language and the device's.
     */
    public static android.util.Pair<String, String> getLanguagePair() {
        return new android.util.Pair<>(getLanguage(), Locale.getDefault().getLanguage());
    }

    public static boolean prefersInverseTicks() {
        return Arrays.asList("zh", "ja", "ko").contains(Locale.getDefault().getLanguage());
    }
}
