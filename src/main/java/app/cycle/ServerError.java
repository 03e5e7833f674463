/*
 * Maps server error text of the form "CODE|detail..." to enum constants and to user-facing
 * messages. Each public helper splits the text on "|" with parseTokens and resolves only the first
 * token through fromName, which gives null for unknown names. The predicates compare that code
 * with one constant or a fixed group. getMessageWithArgs and getAuthMessage choose localized
 * strings from the Context, falling back to the raw text, the first token or the constant's name.
 */
package app.cycle;

import android.content.Context;

import app.format.EmailUtils;
import com.dorsanex.AppStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public enum ServerError {
    EMAIL_ALREADY_EXISTS,
    INCORRECT_EMAIL_OR_PASSWORD,
    EMAIL_NOT_VALIDATED,
    PASSWORD_NOT_SECURE,
    EMAIL_NOT_FOUND,
    INCORRECT_EMAIL_OR_TOKEN,
    TOKEN_EMAIL_MISMATCH,
    LIMIT_EXCEEDED,
    BACKUP_NOT_FOUND,
    TOKEN_NOT_FOUND,
    INVALID_TYPE,
    INVALID_DATA,
    BACKUP_TOO_BIG,
    NO_FREE_SPACE,
    CHECK_INTERNET,
    INCORRECT_PASSWORD,
    INVALID_SESSION_ID,
    DECRYPTION_ERROR,
    EMAIL_NOT_SUPPORTED,
    ALREADY_EXISTS,
    DOCUMENT_NOT_FOUND,
    ALREADY_SHARED,
    CANT_SHARE_WITH_YOURSELF,
    SHARE_INVITATIONS_NOT_ALLOWED;

    /**
     * Empty tokens are dropped, so "" or "||" yield an empty array, which every caller treats as
     * carrying no code.
     */
    private static String[] parseTokens(String errorText){
        List<String> params = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(errorText, "|");
        while (st.hasMoreTokens()) {
            params.add(st.nextToken());
        }
        return params.toArray(new String[params.size()]);
    }

    /**
     * These are the codes that isAuthError, and through it getAuthMessage, count as authentication
     * failures; a new array is built on each call.
     */
    private static ServerError[] getAuthErrorCodes() {
        return new ServerError[]{TOKEN_NOT_FOUND, TOKEN_EMAIL_MISMATCH, EMAIL_NOT_FOUND,
                INCORRECT_PASSWORD, INVALID_SESSION_ID};
    }

    /**
     * getMessageWithArgs reports these codes, when they arrive without detail tokens, as the code
     * name followed by the operation-failed text.
     */
    private static ServerError[] getBackupErrorCodes() {
        return new ServerError[]{INVALID_TYPE, INVALID_DATA, BACKUP_TOO_BIG, NO_FREE_SPACE};
    }

    /**
     * Returns the input unchanged when it is empty or its first token is not one of the auth
     * codes.
     */
    public static String getAuthMessage(Context context, String error) {
        String[] params = parseTokens(error);
        if (params.length == 0)
            return error;
        if (!isAuthError(params[0]))
            return error;
        // Of the auth codes, EMAIL_NOT_FOUND gets its own string and the rest get the
        // invalid-session string. For example, "TOKEN_NOT_FOUND|abc" yields the invalid-session
        // text.
        ServerError code = ServerError.fromName(params[0]);
        switch (code) {
            case EMAIL_NOT_FOUND:
                return context.getString(AppStrings.emailNotFound);
            case INCORRECT_EMAIL_OR_TOKEN:
                return context.getString(AppStrings.invalidSession);
            case TOKEN_EMAIL_MISMATCH:
                return context.getString(AppStrings.invalidSession);
            case INCORRECT_PASSWORD:
                return context.getString(AppStrings.invalidSession);
            case INVALID_SESSION_ID:
                return context.getString(AppStrings.invalidSession);
            case TOKEN_NOT_FOUND:
                return context.getString(AppStrings.invalidSession);
            default:
                return code.toString();
        }
    }

    /**
     * Passes no args, so ALREADY_SHARED and CANT_SHARE_WITH_YOURSELF end with an empty second
     * line, and EMAIL_NOT_SUPPORTED shows no domain.
     */
    public static String getMessage(Context context, String error) {
        return getMessageWithArgs(context, error, null);
    }

    public static String getMessageWithArgs(Context context, String error, String[] args){
        String[] params = parseTokens(error);
        // Text that is empty or contains only separators is returned as is.
        if (params.length == 0)
            return error;
        ServerError code = ServerError.fromName(params[0]);
        if (code != null) {
            if (params.length > 1) {
                if (code.equals(ServerError.LIMIT_EXCEEDED)) {
                    // For example, "LIMIT_EXCEEDED|5" yields the limit text, a space, "5", a line
                    // break and the details text; tokens after the second are dropped.
                    return "".concat(context.getString(AppStrings.limitExceeded)).concat(" ").concat(params[1])
                            .concat(System.getProperty("line.separator")).concat(context.getString(AppStrings.limitExceededDetails));
                } else {
                    // Any other known code that carries detail tokens returns only its name, and
                    // the details are not shown.
                    return params[0];
                }
            }
            else {
                // For example, "BACKUP_TOO_BIG" alone yields "BACKUP_TOO_BIG " followed by the
                // operation-failed text.
                if (Arrays.asList(getBackupErrorCodes()).contains(code)) {
                    return params[0].concat(" ").concat(context.getString(AppStrings.operationFailed));
                } else if (code.equals(ServerError.CHECK_INTERNET)) {
                    // The operation-failed text goes on the line above the check-internet text,
                    // and the caller's args are not passed on.
                    return context.getString(AppStrings.operationFailed)
                            .concat(System.getProperty("line.separator"))
                            .concat(buildMessage(context, code, null));
                }
                return buildMessage(context, code, args);
            }
        } else {
            // An unrecognized first token is shown as is, with the error-details hint on the next
            // line; any tokens after it are dropped.
            return params[0].concat(System.getProperty("line.separator"))
                    .concat(context.getString(AppStrings.errorDetailsHint));
        }
    }

    /**
     * Returns true only when the first token is exactly DOCUMENT_NOT_FOUND; later tokens are
     * ignored, and unknown or empty text gives false.
     */
    public static boolean isDocumentNotFound(String error) {
        String[] params = parseTokens(error);
        if (params.length > 0) {
            ServerError code = ServerError.fromName(params[0]);
            if (code != null) {
                if (code.equals(ServerError.DOCUMENT_NOT_FOUND))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the first token names one of the getAuthErrorCodes constants; unknown
     * names and empty text give false.
     */
    public static boolean isAuthError(String error) {
        String[] params = parseTokens(error);
        if (params.length > 0) {
            ServerError code = ServerError.fromName(params[0]);
            if (code != null) {
                return Arrays.asList(getAuthErrorCodes()).contains(code);
            }
        }
        return false;
    }

    /**
     * The account's plan does not allow sharing.
     */
    public static boolean isMembershipError(String error) {
        String[] params = parseTokens(error);
        // fromName gives null for unknown names, so the identity comparison just yields false.
        return params.length > 0 && ServerError.fromName(params[0]) == SHARE_INVITATIONS_NOT_ALLOWED;
    }

    /**
     * Same test as isDocumentNotFound, but against INVALID_DATA.
     */
    public static boolean isInvalidData(String error) {
        String[] params = parseTokens(error);
        if (params.length > 0) {
            ServerError code = ServerError.fromName(params[0]);
            if (code != null) {
                if (code.equals(ServerError.INVALID_DATA))
                    return true;
            }
        }
        return false;
    }

    /**
     * Several codes share a string: INCORRECT_EMAIL_OR_TOKEN and TOKEN_EMAIL_MISMATCH give the
     * email-not-found text, and INCORRECT_PASSWORD gives the incorrect-email-or-password text.
     * Only the sharing and email cases read args.
     */
    private static String buildMessage(Context context, ServerError code, String[] args) {
        switch (code) {
            case EMAIL_ALREADY_EXISTS:
                return context.getString(AppStrings.emailAlreadyExists);
            case INCORRECT_EMAIL_OR_PASSWORD:
                return context.getString(AppStrings.incorrectEmailOrPassword);
            case EMAIL_NOT_VALIDATED:
                return context.getString(AppStrings.emailNotValidated);
            case PASSWORD_NOT_SECURE:
                return context.getString(AppStrings.passwordNotSecure);
            case EMAIL_NOT_FOUND:
                return context.getString(AppStrings.emailNotFound);
            case INCORRECT_EMAIL_OR_TOKEN:
                return context.getString(AppStrings.emailNotFound);
            case TOKEN_EMAIL_MISMATCH:
                return context.getString(AppStrings.emailNotFound);
            case CHECK_INTERNET:
                return context.getString(AppStrings.checkInternet);
            case INCORRECT_PASSWORD:
                return context.getString(AppStrings.incorrectEmailOrPassword);
            case INVALID_SESSION_ID:
                return context.getString(AppStrings.invalidSession);
            case DECRYPTION_ERROR:
                return context.getString(AppStrings.decryptionError)
                        .concat(System.getProperty("line.separator"))
                        .concat(context.getString(AppStrings.errorDetailsHint));
            case SHARE_INVITATIONS_NOT_ALLOWED:
                return context.getString(AppStrings.shareInvitationsNotAllowed);
            case ALREADY_SHARED: {
                // Only args[0] is used, and null or empty args leave the second line blank.
                String param = (args != null && args.length > 0) ? args[0] : "";
                return context.getString(AppStrings.alreadyShared)
                        .concat(System.getProperty("line.separator"))
                        .concat(param);
            }
            case CANT_SHARE_WITH_YOURSELF: {
                String param = (args != null && args.length > 0) ? args[0] : "";
                return context.getString(AppStrings.cantShareWithYourself)
                        .concat(System.getProperty("line.separator"))
                        .concat(param);
            }
            case EMAIL_NOT_SUPPORTED: {
                // args[0] goes through EmailUtils.getDomain, and the result follows the message
                // after a space; without args, nothing follows the space.
                String domain = (args != null && args.length > 0) ? EmailUtils.getDomain(args[0]) : "";
                return context.getString(AppStrings.emailNotSupported)
                        .concat(" ")
                        .concat(domain)
                        .concat(System.getProperty("line.separator"))
                        .concat(context.getString(AppStrings.emailNotSupportedDetails))
                        .concat(System.getProperty("line.separator"))
                        .concat(context.getString(AppStrings.emailNotSupportedHint));
            }
            // Codes with no case here, such as LIMIT_EXCEEDED or DOCUMENT_NOT_FOUND, return their
            // constant name.
            default:
                return code.toString();
        }
    }

    /**
     * valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException for
     * anything else; that exception is caught here so the method returns null instead.
     */
    public static ServerError fromName(String text) {
        try {
            ServerError errorCode = ServerError.valueOf(text);
            if (errorCode != null) {
                return errorCode;
            }
        } catch (IllegalArgumentException ex) {
            // not a known error code
        }
        return null;
    }
}
