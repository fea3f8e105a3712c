package app.files;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

    /**
     * Returns the first capture group of the first match of regex in text, or "" where nothing
     * matches.
     */
    public static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() && matcher.group(1) != null ? matcher.group(1) : "";
    }
}
