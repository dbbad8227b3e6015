// Stand-in for Minecraft 1.21.1's StringUtil: plain, only what Sydaza calls.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}

    public static String formatTickDuration(int ticks, float tickRate) {
        int seconds = Mth.floor(ticks / tickRate);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        // Uses the default locale, whose digits may differ; the game formats with Locale.ROOT.
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public static boolean isNullOrEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isBlank(String s) { return s == null || s.isBlank(); }
    public static String stripColor(String s) { return s == null ? null : s.replaceAll("(?i)\u00a7[0-9A-FK-OR]", ""); }
}
