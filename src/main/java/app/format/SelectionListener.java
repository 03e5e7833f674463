/*
 * Callback handed a SettingsItem2 option through accept.
 */
package app.format;

import app.cycle.SettingsItem2;

public interface SelectionListener {
    void accept(SettingsItem2 option);
}
