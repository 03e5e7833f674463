/*
 * Stores float values by integer key, keeping track of the smallest and largest key added.
 * findPeakValue walks the keys in order and looks for a rise of at least threshold between
 * neighbours, then reports the highest earlier value plus tolerance.
 */
package app.cycle2;

import java.util.HashMap;
import java.util.Map;

public class ValueSeries {
    private Map values;
    private Integer minKey;
    private Integer maxKey;
    private float threshold;
    private float tolerance;

    public ValueSeries(float threshold, float tolerance) {
        this.values = new HashMap();
        this.threshold = threshold;
        this.tolerance = tolerance;
    }

    private Float valueAt(int key) {
        return (Float) values.get(key);
    }

    /**
     * Adding an existing key overwrites its value, and the key bounds stay the same.
     */
    public void addValue(int key, float value) {
        values.put(key, value);
        if (minKey == null || key < minKey) {
            minKey = key;
        }
        if (maxKey == null || key > maxKey) {
            maxKey = key;
        }
    }

    /**
     * Returns null when the series is empty, when any key between minKey and maxKey is missing, or
     * when no qualifying rise occurs. Rises are tested only from the tenth key on. max is updated
     * after the test, so it covers the keys before the current one. Example: keys 1 to 9 at 36.2
     * and key 10 at 36.7, with threshold 0.3, return 36.2 + tolerance.
     */
    public Float findPeakValue() {
        if (minKey == null || maxKey == null) {
            return null;
        }

        int steps = 0;
        Float max = null;

        for (int key = minKey; key <= maxKey; ++key) {
            ++steps;

            Float value = valueAt(key);
            if (value == null)
                return null;

            if (steps >= 10) {
                Float prev = valueAt(key - 1);
                if (value - prev >= threshold) {
                    return max + tolerance;
                }
            }

            if (max == null || value > max) {
                max = value;
            }
        }

        return null;
    }

    public Integer getMaxKey() {
        return maxKey;
    }

    public Integer getMinKey() {
        return minKey;
    }
}
