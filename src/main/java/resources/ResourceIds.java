/*
 * Holds three integer resource identifiers as constants assigned in a static initializer.
 */
package resources;

public abstract class ResourceIds {
    public static final int primaryId;
    public static final int secondaryId;
    public static final int tertiaryId;

    static {
        primaryId = 2130968625;
        secondaryId = 2130969153;
        tertiaryId = 2130969373;
    }
}
