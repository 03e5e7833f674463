/*
 * Maps the edition string to a constant, ignoring case.
 */
package app.market;

/**
 * The build flavour of the app, named by the "edition" string resource.
 */
public enum Edition {
	FREE,
	LITE,
	PRO,
	FULL,
	DEFAULT;

	/**
	 * DEFAULT when the name is null or names no edition.
	 */
	public static Edition fromName(String name) {
		if (name != null) {
			for (Edition edition : values()) {
				// Only constant names count, so "pro" gives PRO and unknown text falls through to
				// DEFAULT.
				if (edition.name().equalsIgnoreCase(name)) {
					return edition;
				}
			}
		}
		return DEFAULT;
	}
}
