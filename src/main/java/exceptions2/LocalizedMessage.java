/*
 * Serializable message source that supplies a MessageFormat pattern for each locale.
 */
package exceptions2;

import java.io.Serializable;
import java.util.Locale;

public interface LocalizedMessage extends Serializable {
    public String getPattern(Locale l);
}
