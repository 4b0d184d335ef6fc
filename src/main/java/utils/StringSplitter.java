package utils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringSplitter {
    /**
     * Every part between delimiters, empty ones included: "a=" gives "a" and "".
     */
    public static List<String> split(String text, String delimiter) {
        return Arrays.asList(text.split(Pattern.quote(delimiter), -1));
    }
}
