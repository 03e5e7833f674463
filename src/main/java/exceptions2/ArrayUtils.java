/*
 * Flattens nested object arrays into one flat array, depth first.
 */
package exceptions2;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayUtils {

    /**
     * Returns an empty array for null input; null items are kept, and primitive arrays such as
     * int[] are not Object[] so stay whole. Example: {1, {2, {3}}, null} gives {1, 2, 3, null}.
     */
    public static Object[] flatten(final Object[] array) {
        final List<Object> list = new ArrayList<Object>();
        if (array != null) {
            for (final Object item : array) {
                // Array covariance makes String[] and other reference arrays match here, so they
                // are flattened too.
                if (item instanceof Object[]) {
                    final Object[] flattenedSubArray = flatten((Object[])item);
                    for (final Object subItem : flattenedSubArray) {
                        list.add(subItem);
                    }
                } else {
                    list.add(item);
                }
            }
        }
        return list.toArray();
    }

}
