/*
 * Describes one row of a settings list: the type picks the row widget and the action says what a
 * change triggers. Fields are public and each constructor fills its own subset.
 */
package app.cycle;

public class SettingsItem {
	public enum SettingsAction {
		NONE, MENOPAUSE_SWITCH, MENOPAUSE_DATE
	}

	public enum SettingsItemType {
		HEADER, EDIT, TEXT, SWITCH, RADIO
	}

	public SettingsAction action;
	public String title;
	public String subtitle;
	public String key;
	public SettingsItemType type;
	public Object value;
	public int position;
	public boolean checked;
	public boolean enabled;
	public boolean highlighted;

	public SettingsItem(SettingsAction action, SettingsItemType type, String title, String subtitle, Object value, String key, int position,
			boolean enabled, boolean highlighted) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.value = value;
		this.key = key;
		this.position = position;
		this.enabled = enabled;
		this.highlighted = highlighted;
	}

	/**
	 * For switch rows: sets checked and enabled, and leaves subtitle, value and key null.
	 */
	public SettingsItem(SettingsAction action, SettingsItemType type, String title, boolean checked, boolean enabled) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.checked = checked;
		this.enabled = enabled;
	}

	/**
	 * This and the shortest constructor leave enabled false and position 0, so callers must set
	 * enabled if the row should be active.
	 */
	public SettingsItem(SettingsAction action, SettingsItemType type, String title, String subtitle) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
	}

	public SettingsItem(SettingsAction action, SettingsItemType type, String title) {
		this.action = action;
		this.type = type;
		this.title = title;
	}
}
