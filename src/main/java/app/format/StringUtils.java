/*
 * Small string helpers for casing, human-readable byte sizes, null checks and quoting.
 */
package app.format;

public abstract class StringUtils {
    public static String capitalize(String text) {
        // "hELLO" gives "Hello"; an empty string throws StringIndexOutOfBoundsException.
        return text.substring(0, 1).toUpperCase().concat(text.substring(1).toLowerCase());
    }

    public static String formatSize(long bytes, boolean useSi) {
        int unit = useSi ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit that fits. In binary mode, 1536 bytes gives exp 1
        // and the prefix "Ki", and 1536 / 1024 gives "1.5KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (useSi ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (useSi ? "" : "i");
        return String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
    }

    public static boolean isBlank(String text) {
        // Only null or empty counts as blank; " " is not blank.
        return text == null || text.isEmpty();
    }

    public static String quote(String string) {
        return "\"" + string + "\"";
    }

    public static String toText(Object object) {
        if (object != null) {
            return String.valueOf(object);
        }

        return "";
    }
}
