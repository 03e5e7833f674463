/*
 * Picks a Handler by Android SDK level: 34 or newer gets ModernHandler, older levels get the base
 * factory's handler. The SDK level is read once by reflection through a nested holder class.
 */
package zenvador;

import handler.Handler;

public class CompatFactory extends compatbase.BaseCompatFactory {
    private final boolean isSdkAtLeast(int version) {
        Integer sdkInt = SdkVersion.sdkInt;
        // An unknown SDK level counts as new enough, so on a plain JVM, where the Build class is
        // missing, the modern handler is chosen.
        return sdkInt == null ? true : sdkInt.intValue() >= version;
    }

    @Override // compatbase.BaseCompatFactory
    public Handler createHandler() {
        // Example: SDK 33 falls back to super.createHandler(), while SDK 34 or a null level gives
        // ModernHandler.
        return isSdkAtLeast(34) ? new modern.ModernHandler() : super.createHandler();
    }

    /**
     * As a nested class it is initialized on first access to its fields, so the reflective lookup
     * runs once, on the first isSdkAtLeast call.
     */
    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();
        public static final Integer sdkInt;

        // Reads Build.VERSION.SDK_INT reflectively; stays null when unavailable or not positive.
        static {
            Integer sdkInt2 = null;
            Integer num;
            try {
                Object valueOfField = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                num = valueOfField instanceof Integer ? (Integer) valueOfField : null;
            } catch (Throwable th) {
                num = null;
            }
            sdkInt = num != null && num.intValue() > 0 ? num : sdkInt2;
        }
    }
}
