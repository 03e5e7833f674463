/*
 * Carries the display data for one day cell: the date, cycle and period state, measurements,
 * counts and layout flags. Every field is set through setters after construction, and the object
 * holds no logic beyond equality and a text dump. Equality compares the toString output, so any
 * field added to equality must also appear in toString.
 */
package app.cycle;

public class DayInfo {

	private CalendarDate date;
	private PeriodState periodState;
	/**
	 * Printed into toString with the same "param" labels as extraParams.
	 */
	private int[] cycleParams;
	private int[] extraParams;
	private int cycleDay;
	private boolean today;
	private boolean currentMonth;
	private Skin skin;
	/**
	 * Null means no weight for the day; toString then leaves it out.
	 */
	private Weight weight = null;
	private Temperature temperature = null;
	/**
	 * Nullable; toString prints "null" when it is unset.
	 */
	private Integer probability;
	private int fertilityOvulation;
	private int sexCount = 0;
	private int iconSize = 0;
	private boolean highlighted = false;
	private int weekNumber;
	private boolean oddWeek;
	private boolean firstDay;
	private boolean isTablet = false;
	private boolean isFoldable = false;
	private Length waist = null;
	/**
	 * Defaults to 100 until setMaxFontSize is called.
	 */
	private int maxFontSize = 100;

	/**
	 * Only the date and skin are set here; other fields keep their defaults until set.
	 */
	public DayInfo(CalendarDate date, Skin skin) {
		this.date = date;
		this.skin = skin;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public void setMaxFontSize(int maxFontSize) {
		this.maxFontSize = maxFontSize;
	}

	public void setOddWeek(boolean oddWeek) {
		this.oddWeek = oddWeek;
	}

	public void setExtraParams(int[] extraParams) {
		this.extraParams = extraParams;
	}

	public void setPeriodState(PeriodState state) { this.periodState = state; }

	public void setCycleParams(int[] cycleParams) {
		this.cycleParams = cycleParams;
	}

	public void setProbability(Integer probability) {
		this.probability = probability;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setSexCount(int sexCount) {
		this.sexCount = sexCount;
	}

	public void setTablet(boolean tablet) {
		this.isTablet = tablet;
	}

	public void setTemperature(Temperature t) {
		this.temperature = t;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public void setWaist(Length waist) {
		this.waist = waist;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

	public void setWeight(Weight weight) {
		this.weight = weight;
	}

	public int getCycleDay() {
		return cycleDay;
	}

	public CalendarDate getDate() {
		return date;
	}

	public int getFertilityOvulation() {
		return fertilityOvulation;
	}

	public int getIconSize() {
		return iconSize;
	}

	public int getMaxFontSize() {
		return maxFontSize;
	}

	/**
	 * Two cells are equal when their toString texts match, so two cells with the same date but a
	 * different flag such as highlighted differ.
	 */
	public boolean equals(Object o) {
		if (o instanceof DayInfo) {
			return this.toString().equals(o.toString());
		}
		else {
			return false;
		}
	}

	public int[] getExtraParams() {
		return extraParams;
	}

	public PeriodState getPeriodState() { return periodState; }

	public int[] getCycleParams() {
		return cycleParams;
	}

	public Integer getProbability() {
		return probability;
	}

	public int getSexCount() {
		return sexCount;
	}

	public Skin getSkin() {
		return skin;
	}

	public Temperature getTemperature() {
		return temperature;
	}

	public Length getWaist() {
		return waist;
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public Weight getWeight() {
		return weight;
	}

	public boolean isCurrentMonth() {
		return currentMonth;
	}

	public boolean isFirstDay() {
		return firstDay;
	}

	public boolean isFoldable() {
		return isFoldable;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isTablet() {
		return isTablet;
	}

	public boolean isToday() {
		return today;
	}

	/**
	 * Measurements appear only when set, as value followed by unit; the waist uses its metric
	 * value.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("date=" + date);
		buffer.append(" cycleDay=" + cycleDay);
		buffer.append(" isToday=" + today);
		buffer.append(" currentMonth=" + currentMonth);
		buffer.append(" skin=" + skin);
		buffer.append(" periodState=" + periodState);
		if (cycleParams != null) {
			for (int i = 0; i < cycleParams.length; i++) {
				buffer.append(" param" + i + "=" + cycleParams[i]);
			}
		}
		if (extraParams != null) {
			for (int i = 0; i < extraParams.length; i++) {
				buffer.append(" param" + i + "=" + extraParams[i]);
			}
		}
		if (weight != null) {
			buffer.append(" weight=" + weight.getValue() + weight.getUnit());
		}
		if (temperature != null) {
			buffer.append(" temperature=" + temperature.getValue() + temperature.getUnit());
		}
		if (waist != null) {
			buffer.append(" waist=" + waist.getMetricValue() + waist.getUnit());
		}
		buffer.append(" fertilityOvulation=" + fertilityOvulation);
		buffer.append(" probability=" + probability);
		buffer.append(" sexCount=" + sexCount);
		buffer.append(" iconSize=" + iconSize);
		buffer.append(" highlighted=" + highlighted);
		buffer.append(" weekNumber=" + weekNumber);
		buffer.append(" oddWeek=" + oddWeek);
		buffer.append(" firstDay=" + firstDay);
		buffer.append(" isTablet=" + isTablet);
		buffer.append(" isFoldable=" + isFoldable);
		buffer.append(" maxFontSize=" + maxFontSize);
		return buffer.toString();
	}

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public void setCycleDay(int cycleDay) {
        this.cycleDay = cycleDay;
    }

    public void setFertilityOvulation(int fertilityOvulation) {
        this.fertilityOvulation = fertilityOvulation;
    }

    public void setFirstDay(boolean firstDay) {
        this.firstDay = firstDay;
    }

    public void setFoldable(boolean isFoldable) {
        this.isFoldable = isFoldable;
    }

    /**
     * Each constant marks how a day relates to a period.
     */
    public enum PeriodState {
		START,
		MIDDLE,
		END,
		FORECAST,
		PREGNANCY
	}
	

	/**
	 * A day takes clicks when it belongs to the month its row is drawn for.
	 */
	public boolean isSelectable() {
		return isCurrentMonth();
	}
}
