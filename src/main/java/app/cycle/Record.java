/*
 * Holds one tracked value for a date and tracking item in generic float, string and int slots,
 * plus a nullable Integer, a primary key and a profile key. describe writes the date, type and
 * value slots as a Record element through XmlBuilder2, using the attribute names that
 * readAttributes reads back from a DOM element; the two keys take no part in that exchange. copy
 * gives a duplicate whose date is cloned rather than shared.
 */
package app.cycle;

import app.format.XmlBuilder2;
import org.w3c.dom.Element;

public class Record implements Cloneable {
	private long primaryKey;
	private long profilePk;
	private CalendarDate date;
	private TrackingItem type;
	private float floatValue;
	private String stringValue;
	private String stringValue2;
	private String stringValue3;
	private int intValue;
	private int intValue2;
	private int intValue3;
	private Integer intNullValue;
	public static final String[] COLUMN_NAMES = { "pk", "profilepk", "date",
			"type", "floatvalue", "stringvalue", "intvalue", "intvalue2",
			"intvalue3", "stringvalue2", "stringvalue3", "intnullvalue" };

	public Record() {
	}

	public void setIntValue2(int intValue2) {
		this.intValue2 = intValue2;
	}

	public void setIntValue3(int intValue3) {
		this.intValue3 = intValue3;
	}

	public void setPrimaryKey(long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setProfilePk(long profilePk) {
		this.profilePk = profilePk;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public void setType(TrackingItem type) {
		this.type = type;
	}

	public String describe() {
		return XmlBuilder2.buildElementWithFlags("Record", new String[] { "date", "type",
				"floatValue", "stringValue", "stringValue2", "stringValue3", "intValue",
				"intValue2", "intValue3", "intNullValue" }, new Object[] { date,
				type, floatValue, stringValue, stringValue2, stringValue3,
				intValue, intValue2, intValue3, intNullValue },
				new boolean[] { true, true, false, true, true, true, false,
						false, false, true }, null);

	}

	/**
	 * A failure in clone is printed and turns into a null result, so callers must handle null.
	 */
	public Record copy() {
		try {
			return (Record) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public CalendarDate getDate() {
		return date;
	}

	/**
	 * super.clone copies every field shallowly, so the date is cloned separately to give the copy
	 * its own date object; the strings and the Integer are immutable and can be shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Record c = (Record) super.clone();
		if (this.date != null)
			c.setDate((CalendarDate) date.clone());
		else
			c.setDate(null);
		return c;
	}

	public float getFloatValue() {
		return floatValue;
	}

	public Integer getIntNullValue() {
		return intNullValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public int getIntValue2() {
		return intValue2;
	}

	public int getIntValue3() {
		return intValue3;
	}

	public long getPrimaryKey() {
		return primaryKey;
	}

	public long getProfilePk() {
		return profilePk;
	}

	public String getStringValue() {
		return stringValue;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public TrackingItem getType() {
		return type;
	}

	/**
	 * Every value field is overwritten, so reading an element resets whatever it lacks: DOM
	 * getAttribute returns an empty string for a missing attribute, which the length checks turn
	 * into null for date and type and 0 for the numbers. The primary and profile keys keep their
	 * current values.
	 */
	public void readAttributes(Element elem) {
		String day = elem.getAttribute("date"), type = elem
				.getAttribute("type"), floatVal = elem
				.getAttribute("floatValue"), intVal, intVal2, intVal3, intNullValue;
		// hasAttribute separates an absent string, stored as null, from a present empty one,
		// stored as an empty string.
		if (elem.hasAttribute("stringValue")) {
			setStringValue(elem.getAttribute("stringValue"));
		}
		else
		{
			setStringValue(null);
		}
		
		if(elem.hasAttribute("stringValue2"))
		{
			setStringValue2(elem.getAttribute("stringValue2"));
		}
		else
		{
			setStringValue2(null);
		}
		
		if(elem.hasAttribute("stringValue3"))
		{
			setStringValue3(elem.getAttribute("stringValue3"));
		}
		else
		{
			setStringValue3(null);
		}

		if (day != null && day.length() > 0)
			setDate(CalendarDate.parse(day));
		else
			setDate(null);

		if (type != null && type.length() > 0)
			setType(TrackingItem.valueOf(type));
		else
			setType(null);

		// Malformed numeric text makes Float.valueOf or Integer.valueOf throw
		// NumberFormatException, leaving the fields set so far already changed.
		if (floatVal != null && floatVal.length() > 0)
			setFloatValue(Float.valueOf(floatVal));
		else
			setFloatValue(0);

		intVal = elem.getAttribute("intValue");

		if (intVal != null && intVal.length() > 0)
			setIntValue(Integer.valueOf(intVal));
		else
			setIntValue(0);

		intVal2 = elem.getAttribute("intValue2");

		if (intVal2 != null && intVal2.length() > 0)
			setIntValue2(Integer.valueOf(intVal2));
		else
			setIntValue2(0);

		intVal3 = elem.getAttribute("intValue3");

		if (intVal3 != null && intVal3.length() > 0)
			setIntValue3(Integer.valueOf(intVal3));
		else
			setIntValue3(0);

		intNullValue = elem.getAttribute("intNullValue");

		// Unlike the int slots, a missing intNullValue stays null instead of becoming 0; for
		// example intNullValue="3" gives 3, and no attribute gives null.
		if (intNullValue != null && intNullValue.length() > 0)
			setIntNullValue(Integer.valueOf(intNullValue));
		else
			setIntNullValue(null);
	}

	public void setDate(CalendarDate date) {
		this.date = date;
	}

	public void setFloatValue(float floatValue) {
		this.floatValue = floatValue;
	}

	public void setIntNullValue(Integer intNullValue) {
		this.intNullValue = intNullValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	/**
	 * Starts from the default constructor, so the keys stay 0 and every other field comes from the
	 * element.
	 */
	public Record(Element elem) {
		this();
		readAttributes(elem);
	}
}
