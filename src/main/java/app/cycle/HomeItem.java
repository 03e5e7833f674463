/*
 * Describes one entry in a home-screen list: its HomeItemType chooses how the entry is shown and
 * its HomeAction what a tap does. Fields are public, and each constructor fills only the subset
 * its kind of entry needs, leaving the rest null, 0 or false.
 */
package app.cycle;

public class HomeItem {
	public enum HomeAction {
		NONE,
		URL,
		SYMPTOM,
		MOOD,
		SEX,
		WEIGHT,
		START_PERIOD,
		NAVIGATE,
	}

	public enum HomeItemType {
		HEADER,
		LOADING,
		MESSAGE,
		ARTICLE,
		RECORD,
		NAVIGATE
	}

	public HomeAction action;
	public String title;
	public String subtitle;
	public HomeItemType type;
	public int count;
	public TrackingItem category;
	public CalendarDate day;
	public Mood detail;
	public MenuItem2 destination;
	public boolean flagged;
	public Weight weight;

	/**
	 * For navigation entries, only action, type and destination are set; title and subtitle stay
	 * null.
	 */
	public HomeItem(HomeAction action, HomeItemType type, MenuItem2 menuItem2) {
		this.action = action;
		this.type = type;
		this.destination = menuItem2;
	}

	/**
	 * The three constructors taking a category and a day differ only in their extra payload: a
	 * Weight, a Mood or none. The payload is kept in weight or detail.
	 */
	public HomeItem(HomeAction action, HomeItemType type, String title, String subtitle, TrackingItem category, CalendarDate day, Weight weight) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.category = category;
		this.day = day;
		this.weight = weight;
	}

	public HomeItem(HomeAction action, HomeItemType type, String title, String subtitle, TrackingItem category, CalendarDate day, Mood detail) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.category = category;
		this.day = day;
		this.detail = detail;
	}

	public HomeItem(HomeAction action, HomeItemType type, String title, String subtitle, TrackingItem category, CalendarDate day) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.category = category;
		this.day = day;
	}

	/**
	 * Sets flagged and leaves count at 0; the next constructor does the reverse.
	 */
	public HomeItem(HomeAction action, HomeItemType type, String title, String subtitle, boolean flagged) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.flagged = flagged;
	}

	public HomeItem(HomeAction action, HomeItemType type, String title, String subtitle, int count) {
		this.action = action;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.count = count;
	}
}
