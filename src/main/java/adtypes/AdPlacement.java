/*
 * Maps a placement name to its constant, ignoring case. Null or an unknown name falls back to
 * DEFAULT, the only constant, so the lookup never returns null.
 */
package adtypes;

/**
 * Where an ad setting applies; the log server's settings without a placement apply to DEFAULT.
 */
public enum AdPlacement {
    DEFAULT;

    public static AdPlacement fromName(String name) {
        for (AdPlacement placement : values()) {
            if (placement.name().equalsIgnoreCase(name)) {
                return placement;
            }
        }
        return DEFAULT;
    }
}
