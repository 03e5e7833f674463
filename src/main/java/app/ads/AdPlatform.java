/*
 * Names the supported ad networks. getName gives the constant's name, and fromName maps text back,
 * trimming it and ignoring case. fromName returns null for unknown text, so AdPlatforms.parse can
 * skip it.
 */
package app.ads;

/**
 * The ad networks the app can show ads from, in the order the log server names them.
 */
public enum AdPlatform {
    PRIMARY,
    SECONDARY;

    public String getName() {
        return name();
    }

    public static AdPlatform fromName(String name) {
        for (AdPlatform platform : values()) {
            // name must not be null, since trim() is called on it.
            if (platform.name().equalsIgnoreCase(name.trim())) {
                return platform;
            }
        }
        return null;
    }
}
