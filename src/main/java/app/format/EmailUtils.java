/*
 * Minimal address checks: the text after the first @, and whether a string has exactly one @.
 */
package app.format;

public abstract class EmailUtils {
    public static String getDomain(String email) {
        String result = "";
        int atCharPos = email.indexOf("@");
        if (atCharPos > -1) {
            result = email.substring(atCharPos + 1);
        }
        return result;
    }

    public static boolean isValidEmail(String email) {
        if (email == null || email.length() == 0) return false;
        if (!email.contains("@")) return false;

        // Counts the @ signs by the length lost in removing them: "a@b@c" gives 5 - 3 = 2, so the
        // result is false.
        return (email.length() - email.replace("@", "").length() <= 1);
    }
}
