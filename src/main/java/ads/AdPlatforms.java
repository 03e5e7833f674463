/*
 * Converts between an ordered AdPlatform array and the comma-separated text that the log server
 * sends and AdPlatformStore keeps. For lists of known names, parse and toString undo each other.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdPlatform;

/**
 * A list of ad platforms as the log server sends it: names separated by commas, in order of
 * preference ("PRIMARY,SECONDARY"). Unknown names are skipped.
 */
public class AdPlatforms {

    private final AdPlatform[] platforms;

    public AdPlatforms(AdPlatform[] platforms) {
        this.platforms = platforms;
    }

    public static AdPlatforms parse(String text) {
        List<AdPlatform> list = new ArrayList<AdPlatform>();
        if (text != null) {
            // Each piece is matched ignoring case after trimming, so " primary,SECONDARY" gives
            // [PRIMARY, SECONDARY]. A repeat keeps its first position, and null or empty text
            // gives an empty array.
            for (String name : text.split(",")) {
                AdPlatform platform = AdPlatform.fromName(name);
                if (platform != null && !list.contains(platform)) {
                    list.add(platform);
                }
            }
        }
        return new AdPlatforms(list.toArray(new AdPlatform[0]));
    }

    public AdPlatform[] getPlatforms() {
        return platforms;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (AdPlatform platform : platforms) {
            // A comma goes before every name but the first, so an empty array becomes empty text.
            if (text.length() > 0) {
                text.append(",");
            }
            text.append(platform.getName());
        }
        return text.toString();
    }
}
