/*
 * Loads every record of one profile from the database into an in-memory RecordStore, then builds
 * caches from it for each kind of data: period ranges with a per-day marker map, weight and
 * temperature latest/min/max, pregnancies with birth entries attached, sorted ovulation and
 * menopause days, the set of moods, symptom types per date and the latest blood pressure. Changes
 * go through addRecord, storeRecord, removeRecord, updateRecord or removeExisting, which change
 * the store and then either extend one cache directly or rebuild the cache for that record type
 * through refreshAfter. Cycle statistics go to the SortedIntervalStore, starting from a date
 * chosen by resolveDate. Getters hand out the live lists and maps held in the fields.
 */
package app.cycle2;

import app.cycle.BabyBirth;
import app.cycle.CalendarDate;
import app.cycle.CycleDayInfo;
import app.cycle.DateRange;
import app.cycle.DayProvider;
import app.cycle.Mood;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyOutcome;
import app.cycle.PregnancyPeriod;
import app.cycle.Record;
import app.cycle.RecordStore;
import app.cycle.SelectedDay;
import app.cycle.Settings2;
import app.cycle.SortedIntervalStore;
import app.cycle.TrackingItem;
import app.data.AppDatabase;
import app.data.DatabaseProvider;
import app.format.CrashLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class CycleRecords {
	private DatabaseProvider database;
	private long profileId;
	private RecordStore recordStore;
	private Settings2 settings;
	private SortedIntervalStore cycleCalculator;
	private List moods;
	private List symptomTypes;
	private List pregnancies;
	private Set recordDates;
	private List ovulationDates;
	private List menopauseDates;
	/**
	 * Maps a period day to START_PERIOD, MIDDLE_PERIOD, END_PERIOD or CYCLE_END_DATE; filled only
	 * by loadPeriods, and a later put for the same day replaces an earlier one.
	 */
	private Map dateTypes;
	/**
	 * Maps each date to the set of symptom types recorded on it; filled together with recordDates
	 * and symptomTypes by addSymptom.
	 */
	private Map recordsByDate;
	private Record latestWeight;
	private Record latestTemperature;
	private Record latestBloodPressure;
	/**
	 * Zero doubles as "nothing seen yet": the track methods replace a minimum of 0 with the next
	 * reading, and the getters return 0 when no reading exists.
	 */
	private float minTemperature = 0;
	private float maxTemperature = 0;
	private float minWeight = 0;
	private float maxWeight = 0;

	/**
	 * Reads the database during construction, so every collection has to exist before loadRecords
	 * runs.
	 */
	public CycleRecords(DatabaseProvider db, long profileId, Settings2 settings) {
		this.database = db;
		this.profileId = profileId;
		recordStore = new RecordStore();
		recordDates = new HashSet();
		symptomTypes = new ArrayList();
		moods = new ArrayList();
		ovulationDates = new ArrayList();
		pregnancies = new ArrayList();
		menopauseDates = new ArrayList();
		cycleCalculator = new SortedIntervalStore();
		dateTypes = new HashMap();
		recordsByDate = new HashMap();
		this.settings = settings;
		// settings is assigned before this call because loadPregnancy reads its weight and height
		// scales.
		loadRecords();
	}

	/**
	 * Keeps the record with the greatest date key; on equal dates the one seen first stays.
	 */
	private void trackBloodPressure(Record r) {
		if (latestBloodPressure == null || r.getDate().toDateKey() > latestBloodPressure.getDate().toDateKey()) {
			latestBloodPressure = r;
		}
	}

	private boolean isCycleEnd(CalendarDate date) {
		return (TrackingItem)dateTypes.get(date) == TrackingItem.CYCLE_END_DATE;
	}

	public Record getLatestRecord() {
		return latestBloodPressure;
	}

	private boolean isPeriodEnd(CalendarDate date) {
		return (TrackingItem)dateTypes.get(date) == TrackingItem.END_PERIOD;
	}

	private boolean isPeriodMiddle(CalendarDate date) {
		return (TrackingItem)dateTypes.get(date) == TrackingItem.MIDDLE_PERIOD;
	}

	/**
	 * Resetting first means a record taken out of the store no longer counts as latest.
	 */
	private void loadBloodPressure() {
		latestBloodPressure = null;
		List records = recordStore.listForType(TrackingItem.BLOOD_PRESSURE);

		for (Object record : records) {
			Record r = (Record)record;
			trackBloodPressure(r);
		}
	}

	private void loadOvulation() {
		ovulationDates.clear();
		List records = recordStore.listForType(TrackingItem.OVULATION);

		for (Object record : records) {
			Record r = (Record)record;
			ovulationDates.add(r.getDate());
		}

		// Sorted so that findOvulationBetween, which returns its first match, yields the earliest
		// day in the interval.
		Collections.sort(ovulationDates);
	}

	private void loadMenopause() {
		menopauseDates.clear();
		List records = recordStore.listForType(TrackingItem.MENOPAUSE);

		for (Object record : records) {
			Record r = (Record)record;
			CalendarDate date = r.getDate();
			SelectedDay day = new SelectedDay(date);
			menopauseDates.add(day);
		}

		Collections.sort(menopauseDates, new Comparator<SelectedDay>() {
			@Override
			public int compare(SelectedDay lhs, SelectedDay rhs) {
				return lhs.getDay().compareTo(rhs.getDay());
			}
		});
	}

	private void loadMood() {
		moods.clear();
		List records = recordStore.listForType(TrackingItem.MOOD);

		for (Object record : records) {
			Record r = (Record)record;
			addMood(r);
		}
	}

	/**
	 * Each pregnancy record gives its date as the first date and intValue as a length in days; the
	 * second date is date plus length minus one, so a date of the 1st with length 3 gives the 3rd.
	 * A length of 0 leaves the second date null.
	 */
	private void loadPregnancy() {
		pregnancies.clear();
		List records = recordStore.listForType(TrackingItem.PREGNANCY);

		for (Object record : records) {
			Record r = (Record)record;
			int pregLength = r.getIntValue();
			CalendarDate endDate = r.getDate();
			CalendarDate endLengthDate = null;
			if (pregLength != 0) {
				endLengthDate = endDate.plusDays(pregLength - 1);
			}

			PregnancyPeriod pregnancy = new PregnancyPeriod(endDate, endLengthDate);
			if (r.getStringValue() != null) {
				// Enum valueOf throws IllegalArgumentException when the stored text names no
				// constant.
				pregnancy.periodType = PregnancyDateType.valueOf(r.getStringValue());
			}
			pregnancy.label = r.getStringValue2();
			pregnancy.notes = r.getStringValue3();
			pregnancy.pregnancyLength = r.getIntValue3();
			if (r.getFloatValue() > 0) {
				pregnancy.hasTwoWeekOffset = true;
			}
			// intValue2 holds a date key; only positive keys are turned into a date.
			if (r.getIntValue2() > 0) {
				CrashLogger.logValue("record.getIntValue2", r.getIntValue2());
				CalendarDate typeDate = CalendarDate.fromDateKey(r.getIntValue2());
				pregnancy.typeDate = typeDate;
			}
			if (r.getIntNullValue() != null) {
				pregnancy.endType = PregnancyOutcome.fromCode(r.getIntNullValue());
			}
			// Called after every field above is set, so it works from the final values.
			pregnancy.calculateWeeks();

			pregnancies.add(pregnancy);
		}

		Collections.sort(pregnancies, new Comparator<PregnancyPeriod>() {

			@Override
			public int compare(PregnancyPeriod lhs, PregnancyPeriod rhs) {
				return lhs.getStartDate().compareTo(rhs.getStartDate());
			}
		});

		// A birth's entries go to each pregnancy ending in BABY_BIRTH on exactly the birth date; a
		// birth with no such pregnancy is dropped, and several matching pregnancies all get the
		// same list.
		List births = recordStore.listForType(TrackingItem.BABY_BIRTH);
		for (Object record : births) {
			Record birth = (Record)record;
			CalendarDate birthDate = birth.getDate();
			String notes = birth.getStringValue();
			List entries = BabyBirth.parseList(notes, settings.getWeightScale(), settings.getHeightScale());
			for (Object pregnancy : pregnancies) {
				PregnancyPeriod preg = (PregnancyPeriod)pregnancy;
				if (preg.endType == PregnancyOutcome.BABY_BIRTH) {
					if (preg.getEndDate().equals(birthDate)) {
						preg.setOtherEntries(entries);
					}
				}
			}
		}
	}

	/**
	 * For each period start, intValue is the period length and a non-zero intValue2 a cycle
	 * length: a start on the 1st with 28 marks the 28th as CYCLE_END_DATE. Puts run cycle end,
	 * start, inner days, range end, so on a day set twice the later put wins, across records too.
	 */
	private void loadPeriods() {
		cycleCalculator.clear();
		dateTypes.clear();
		List records = recordStore.listForType(TrackingItem.START_PERIOD);

		for (Object record : records) {
			Record r = (Record)record;
			int periodLength = r.getIntValue();
			DateRange range = new DateRange(r.getDate(), periodLength);
			CalendarDate endDate = null;
			if (r.getIntValue2() != 0) {
				endDate = r.getDate().plusDays(r.getIntValue2() - 1);
				dateTypes.put(endDate, TrackingItem.CYCLE_END_DATE);
			}
			cycleCalculator.addRange(range, endDate);
			dateTypes.put(r.getDate(), TrackingItem.START_PERIOD);
			List middleDates = range.getInnerDays();
			for (Object middleDate : middleDates) {
				CalendarDate middle = (CalendarDate)middleDate;
				dateTypes.put(middle, TrackingItem.MIDDLE_PERIOD);
			}
			CalendarDate endRange = range.getEnd();
			dateTypes.put(endRange, TrackingItem.END_PERIOD);
		}
	}

	/**
	 * The connection is closed as soon as the rows are fetched; the caches are built only after
	 * the store holds every record.
	 */
	private void loadRecords() {
		recordStore.clear();
		AppDatabase db = database.getWriteDatabase();
		List records = db.getRecords().getRecordsForProfile(profileId);
		db.close();

		for (Object record : records) {
			Record r = (Record)record;
			recordStore.add(r);
		}
		loadAll();
	}

	/**
	 * Each loader clears and rebuilds only its own fields from recordStore, which is why
	 * refreshAfter can rerun one of them alone.
	 */
	private void loadAll() {
		loadPeriods();
		loadTemperature();
		loadWeight();
		loadPregnancy();
		loadOvulation();
		loadMood();
		loadSymptoms();
		loadBloodPressure();
		loadMenopause();
	}

	/**
	 * The three collections are cleared together because addSymptom fills all three.
	 */
	private void loadSymptoms() {
		recordDates.clear();
		symptomTypes.clear();
		recordsByDate.clear();
		for (TrackingItem recordType : TrackingItem.symptoms) {
			List dayList = recordStore.listForType(recordType);
			for (Object record : dayList) {
				Record r = (Record)record;
				addSymptom(r);
			}
		}
	}

	private void loadTemperature() {
		minTemperature = 0;
		maxTemperature = 0;
		latestTemperature = null;
		List dayList = recordStore.listForType(TrackingItem.TEMPERATURE);
		for (Object record : dayList) {
			Record r = (Record)record;
			trackTemperature(r);
		}
	}

	private void loadWeight() {
		minWeight = 0;
		maxWeight = 0;
		latestWeight = null;
		List dayList = recordStore.listForType(TrackingItem.WEIGHT);
		for (Object record : dayList) {
			Record r = (Record)record;
			trackWeight(r);
		}
	}

	/**
	 * Readings 60, 58, 62 in that order give min 58 and max 62; latest follows the date key, not
	 * the order seen.
	 */
	private void trackWeight(Record r) {
		if (latestWeight == null || r.getDate().toDateKey() > latestWeight.getDate().toDateKey()) {
			latestWeight = r;
		}
		if (minWeight == 0 || r.getFloatValue() < minWeight) {
			minWeight = r.getFloatValue();
		}
		if (r.getFloatValue() > maxWeight) {
			maxWeight = r.getFloatValue();
		}
	}

	/**
	 * Start of the statistics window: monthsBack months before the last period start, or the
	 * latest pregnancy end if that is later. Example: last period 10 June, monthsBack 6 gives 10
	 * December; a pregnancy ending 1 February moves the start there, so cycles before it are left
	 * out. Null when no period is recorded.
	 */
	private CalendarDate resolveDate(int monthsBack) {
		CalendarDate lastPeriod = cycleCalculator.getLastDate();
		CalendarDate startDate;
		if (lastPeriod != null) {
			CalendarDate latestPregnancy = getLatestPregnancyDate();
			CalendarDate cutoff = lastPeriod.plusMonths(monthsBack * -1);
			if (latestPregnancy == null || latestPregnancy.toDateKey() <= cutoff.toDateKey()) {
				startDate = cutoff;
			}
			else {
				startDate = latestPregnancy;
			}
		}
		else {
			startDate = null;
		}
		return startDate;
	}

	private void trackTemperature(Record r) {
		if (latestTemperature == null || r.getDate().toDateKey() > latestTemperature.getDate().toDateKey()) {
			latestTemperature = r;
		}
		if (minTemperature == 0 || r.getFloatValue() < minTemperature) {
			minTemperature = r.getFloatValue();
		}
		if (r.getFloatValue() > maxTemperature) {
			maxTemperature = r.getFloatValue();
		}
	}

	/**
	 * A null bound leaves that side open; both bounds are inclusive and the earliest matching
	 * ovulation day is returned, or null.
	 */
	public CalendarDate findOvulationBetween(CalendarDate intervalStart, CalendarDate intervalEnd) {
		CalendarDate start = intervalStart;
		CalendarDate end = intervalEnd;
		if (start == null) {
			start = CalendarDate.MIN_DATE;
		}
		if (end == null) {
			end = CalendarDate.MAX_DATE;
		}
		for (Object ovulationDate : ovulationDates) {
			CalendarDate ovulation = (CalendarDate)ovulationDate;
			if (ovulation.toDateKey() >= start.toDateKey() && ovulation.toDateKey() <= end.toDateKey()) {
				return ovulation;
			}
		}
		return null;
	}

	public DayProvider getCycleCalculator() {
		return cycleCalculator;
	}

	public List getCycles() {
		return cycleCalculator.getAllDates();
	}

	public List getPregnancies() {
		return pregnancies;
	}

	public Record getRecord(CalendarDate date, TrackingItem type) {
		return recordStore.get(date, type);
	}

	public List getRecordsOn(CalendarDate date) {
		return recordStore.listForDate(date);
	}

	public List getRecordsOfType(TrackingItem type) {
		return recordStore.listForType(type);
	}

	/**
	 * Returns the symptom map built by addSymptom, date to set of types.
	 */
	public Map getDateTypes() {
		return recordsByDate;
	}

	/**
	 * Null when no period is recorded, since resolveDate then has no start.
	 */
	public CycleDayInfo getDayInfo(int monthsBack, int minCycles, int maxDays) {
		CycleDayInfo dayInfo;
		CalendarDate startDate = resolveDate(monthsBack);
		if (startDate != null) {
			dayInfo = cycleCalculator.getMinMaxRange(startDate, minCycles, maxDays);
		}
		else {
			dayInfo = null;
		}
		return dayInfo;
	}

	public List getCycleStarts() {
		return cycleCalculator.getDates();
	}

	public List getMoods() {
		return moods;
	}

	public List getSymptomTypes() {
		return symptomTypes;
	}

	public boolean hasRecords() {
		return recordStore.hasAny();
	}

	public boolean hasRecordOn(CalendarDate date) {
		return recordDates.contains(date);
	}

	public boolean hasPeriodDate(CalendarDate date) {
		return dateTypes.containsKey(date);
	}

	/**
	 * The three period markers are answered from dateTypes built by loadPeriods; every other type
	 * is looked up in the store.
	 */
	public boolean isMarkedAs(CalendarDate date, TrackingItem type) {
		if (type == TrackingItem.MIDDLE_PERIOD) {
			return isPeriodMiddle(date);
		}
		else if (type == TrackingItem.END_PERIOD) {
			return isPeriodEnd(date);
		}
		else if (type == TrackingItem.CYCLE_END_DATE) {
			return isCycleEnd(date);
		}
		else {
			return recordStore.contains(date, type);
		}
	}

	public boolean isInRecordStore(CalendarDate date) {
		return recordStore.containsDate(date);
	}

	public CalendarDate getPredictedEnd(CalendarDate date) {
		return cycleCalculator.findNextRangeAfter(date);
	}

	/**
	 * Deletes matching rows in the database for the given profile; the in-memory store changes
	 * only when that profile is this one, but the cache for the type is rebuilt either way.
	 */
	public void updateRecord(CalendarDate date, TrackingItem type, long profileId) {
		AppDatabase db = database.getReadDatabase();
		db.getRecords().deleteMatchingRecords(profileId, date, type);
		db.close();
		if (this.profileId == profileId) {
			recordStore.remove(date, type);
		}
		refreshAfter(type);
	}

	/**
	 * Changes memory only; the database row is left as it is.
	 */
	public void removeRecord(CalendarDate date, TrackingItem type) {
		recordStore.remove(date, type);
		refreshAfter(type);
	}

	/**
	 * Database only, using the caller's connection, which the caller opens and closes; the caches
	 * are untouched.
	 */
	public void deleteFromSession(CalendarDate date, TrackingItem type, AppDatabase db) {
		db.getRecords().deleteMatchingRecords(profileId, date, type);
	}

	/**
	 * The key returned by the insert is set before storeRecord so the cached record carries it.
	 */
	public void addRecord(Record r) {
		AppDatabase db = database.getReadDatabase();
		r.setPrimaryKey(db.getRecords().insertRecord(r));
		db.close();
		storeRecord(r);
	}

	/**
	 * Records of other profiles are ignored. Mood, weight, temperature, blood pressure and symptom
	 * caches are extended in place; every other type has its cache rebuilt through refreshAfter.
	 */
	public void storeRecord(Record r) {
		if (profileId != r.getProfilePk()) {
			return;
		}
		recordStore.add(r);
		if (r.getType() == TrackingItem.MOOD) {
			addMood(r);
		}
		else if (r.getType() == TrackingItem.WEIGHT) {
			trackWeight(r);
		}
		else if (r.getType() == TrackingItem.TEMPERATURE) {
			trackTemperature(r);
		}
		else if (r.getType() == TrackingItem.BLOOD_PRESSURE) {
			trackBloodPressure(r);
		}
		else if (r.getType().isSymptom()) {
			addSymptom(r);
		}
		else {
			refreshAfter(r.getType());
		}
	}

	/**
	 * Writes to the database only and stores the returned key on the record; the caches are not
	 * touched.
	 */
	public void fillRecordId(Record r, AppDatabase db) {
		r.setPrimaryKey(db.getRecords().upsertRecord(r));
	}

	/**
	 * Replaces whatever the store holds for this record's date and type with the given record,
	 * then rebuilds that type's cache.
	 */
	public void removeExisting(Record existing) {
		recordStore.remove(existing.getDate(), existing.getType());
		recordStore.add(existing);
		refreshAfter(existing.getType());
	}

	/**
	 * Uses the record's own profile key rather than this object's; memory is left unchanged.
	 */
	public void deleteRecord(Record existing, AppDatabase db) {
		db.getRecords().deleteMatchingRecords(existing.getProfilePk(), existing.getDate(), existing.getType());
	}

	/**
	 * stringValue holds one mood name and stringValue2 a comma-separated list of names, so two
	 * names with a comma between them add two moods. A mood already present is skipped, keeping
	 * first-seen order; an unknown name makes valueOf throw.
	 */
	private void addMood(Record r) {
		if (r.getStringValue() != null) {
			Mood mood = Mood.valueOf(r.getStringValue());
			if (!moods.contains(mood)) {
				moods.add(mood);
			}
		}
		if (r.getStringValue2() != null) {
			StringTokenizer moodFilter = new StringTokenizer(r.getStringValue2(), ",");
			while (moodFilter.hasMoreTokens()) {
				Mood mood = Mood.valueOf(moodFilter.nextToken());
				if (!moods.contains(mood)) {
					moods.add(mood);
				}
			}
		}
	}

	/**
	 * A type with no loader here that is not a symptom causes no rebuild.
	 */
	private void refreshAfter(TrackingItem type) {
		switch (type) {
			case START_PERIOD:
				loadPeriods();
				return;
			case TEMPERATURE:
				loadTemperature();
				return;
			case WEIGHT:
				loadWeight();
				return;
			case PREGNANCY:
			case BABY_BIRTH:
				loadPregnancy();
				return;
			case OVULATION:
				loadOvulation();
				return;
			case MOOD:
				loadMood();
				return;
			case BLOOD_PRESSURE:
				loadBloodPressure();
				return;
			case MENOPAUSE:
				loadMenopause();
				return;
			default:
				if (type.isSymptom()) {
					loadSymptoms();
				}
		}
	}

	/**
	 * Adds the type to the set for this date, creating the set on the first symptom of that date.
	 */
	private void addSymptom(Record r) {
		if (!symptomTypes.contains(r.getType())) {
			symptomTypes.add(r.getType());
		}
		recordDates.add(r.getDate());
		if (recordsByDate.containsKey(r.getDate())) {
			((Set)recordsByDate.get(r.getDate())).add(r.getType());
		}
		else {
			Set set = new HashSet();
			set.add(r.getType());
			recordsByDate.put(r.getDate(), set);
		}
	}

	/**
	 * Returns 0 when no period is recorded.
	 */
	public int getCycleLengthAt(int monthsBack, int maxDays) {
		int result = 0;
		CalendarDate startDate = resolveDate(monthsBack);
		if (startDate != null) {
			result = cycleCalculator.averageLength(startDate, maxDays);
		}
		return result;
	}

	public int getPeriodLengthAt(int monthsBack) {
		int result = 0;
		CalendarDate startDate = resolveDate(monthsBack);
		if (startDate != null) {
			result = cycleCalculator.averageLengthFrom(startDate);
		}
		return result;
	}

	public int getCycleDayCount(int monthsBack, int maxDays) {
		int result = 0;
		CalendarDate startDate = resolveDate(monthsBack);
		if (startDate != null) {
			result = cycleCalculator.countUpTo(startDate, maxDays);
		}
		return result;
	}

	public List getCycleList(int maxCycles, int startOffset) {
		return cycleCalculator.getSpansBetween(maxCycles, startOffset);
	}

	public List getCycleStartList() {
		return cycleCalculator.getGapSpans();
	}

	public CalendarDate getLatestPeriodStart() {
		return cycleCalculator.getStart();
	}

	/**
	 * Scans every pregnancy because the list is sorted by start, not end; pregnancies without an
	 * end date are skipped, and null means none has one.
	 */
	public CalendarDate getLatestPregnancyDate() {
		CalendarDate result = null;

		for (Object pregnancy : pregnancies) {
			PregnancyPeriod period = (PregnancyPeriod)pregnancy;
			if (period.getEndDate() != null) {
				if (result == null || period.getEndDate().toDateKey() > result.toDateKey()) {
					result = period.getEndDate();
				}
			}
		}
		return result;
	}

	/**
	 * Counts back from the day before the last period start, or from today if none: last start 10
	 * June with cycleDay 3 gives 9 June minus 3, which is 6 June.
	 */
	public CalendarDate getPredictedDate(int cycleDay) {
		CalendarDate result;
		CalendarDate currentDate = CalendarDate.today();
		if (getLastPeriodStart() != null) {
			result = getLastPeriodStart().plusDays(-1);
		}
		else {
			result = currentDate;
		}
		return result.plusDays(cycleDay * -1);
	}

	public CalendarDate getLastPeriodStart() {
		return cycleCalculator.getLastDate();
	}

	public CalendarDate getNextPeriodAfter(CalendarDate date) {
		return cycleCalculator.getLastDateUpTo(date);
	}

	/**
	 * Returns 0 when no temperature is recorded.
	 */
	public float getTemperatureLatestValue() {
		float result = 0f;
		if (latestTemperature != null) {
			result = latestTemperature.getFloatValue();
		}
		return result;
	}

	public float getWeightLatestValue() {
		float result = 0f;
		if (latestWeight != null) {
			result = latestWeight.getFloatValue();
		}
		return result;
	}

	public float getMaxTemperature() {
		return maxTemperature;
	}

	public float getMaxWeight() {
		return maxWeight;
	}

	public List getMenopauseDates() {
		return menopauseDates;
	}

	public float getMinTemperature() {
		return minTemperature;
	}

	public float getMinWeight() {
		return minWeight;
	}
}
