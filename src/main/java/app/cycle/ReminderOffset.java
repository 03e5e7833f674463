/*
 * Pairs each reminder choice with the number stored for it and its lead time in seconds. fromValue
 * maps a stored number back and returns null for an unknown one.
 */
package app.cycle;

/**
 * How long before a note or appointment its reminder goes off. The value is what EntryRecord
 * stores; the order is the order of the reminder choice list.
 */
public enum ReminderOffset {
	AT_TIME_OF_EVENT(0, 0),
	BEFORE_5_MINUTES(1, 5 * 60),
	BEFORE_15_MINUTES(2, 15 * 60),
	BEFORE_30_MINUTES(3, 30 * 60),
	BEFORE_1_HOUR(4, 60 * 60),
	BEFORE_2_HOURS(5, 2 * 60 * 60),
	BEFORE_1_DAY(6, 24 * 60 * 60),
	BEFORE_2_DAYS(7, 2 * 24 * 60 * 60);

	private final int value;
	private final int seconds;

	/**
	 * value is what gets stored and seconds is the lead time: BEFORE_2_HOURS stores 5 and carries
	 * 2 * 60 * 60 = 7200 seconds.
	 */
	ReminderOffset(int value, int seconds) {
		this.value = value;
		this.seconds = seconds;
	}

	public int getValue() {
		return value;
	}

	public int getSeconds() {
		return seconds;
	}

	/**
	 * Null when no offset has that value.
	 */
	public static ReminderOffset fromValue(int value) {
		// A linear scan. CalendarModel stores value + 1 in a record's float, so that 0 can mean no
		// reminder, and subtracts 1 before calling this.
		for (ReminderOffset offset : values()) {
			if (offset.value == value) {
				return offset;
			}
		}
		return null;
	}
}
