package atws.shared.activity.login;

import java.util.Arrays;
import java.util.Locale;

public class LanguageUtil {
    /**
     * In Chinese, Japanese and Korean markets a rising price is shown red and a falling one green.
     */
    public static boolean prefersInverseTicks() {
        return Arrays.asList("zh", "ja", "ko").contains(Locale.getDefault().getLanguage());
    }
}
