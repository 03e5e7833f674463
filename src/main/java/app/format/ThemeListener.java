/*
 * Callback that receives a Skin through apply.
 */
package app.format;

import app.cycle.Skin;

public interface ThemeListener {
    void apply(Skin theme);
}
