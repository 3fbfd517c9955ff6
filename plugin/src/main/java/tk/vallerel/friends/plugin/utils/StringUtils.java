package tk.vallerel.friends.plugin.utils;

/**
 * Color codes: '&' as typed in the config files, '§' as sent to players.
 */
public class StringUtils {

    public static String formatColors(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public static String deformatColors(String text) {
        return text.replace('§', '&');
    }

    /** The last color code (§0 to §f) in the text, or "" when it has none. */
    public static String getLastColor(String text) {
        for (int i = text.length() - 2; i >= 0; i--) {
            if (text.charAt(i) == '§' && Character.digit(text.charAt(i + 1), 16) >= 0) return text.substring(i, i + 2);
        }
        return "";
    }
}
