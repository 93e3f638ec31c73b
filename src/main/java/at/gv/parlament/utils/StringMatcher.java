package at.gv.parlament.utils;

/**
 * Matching of list entries to fast-scroll sections.
 */
public class StringMatcher {

    /**
     * True when the entry's text starts with the section's key.
     */
    public static boolean match(String value, String keyword) {
        return value != null && keyword != null && value.startsWith(keyword);
    }
}
