/*
 * Builds a JSON usage summary of tracked records over several day windows that all end at one
 * date. The constructor makes one CycleDay per requested window length. addRecords feeds each
 * record into every window whose range holds its date. toJson then writes identification,
 * configuration and per-window counts. Set clientKey and applicationMode before toJson; os is
 * fixed at "A".
 */
package app.cycle;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.format.AppUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSummary {
  private CycleDay[] days;
  private String clientKey = "";
  private String sessionId;
  private String applicationMode;
  private String os = "A";

  public ProfileSummary(CalendarDate lastDay, int[] days) {
    this.days = new CycleDay[days.length];
    for (int i = 0; i < days.length; i++) {
      this.days[i] = new CycleDay(lastDay, days[i]);
    }
  }

  public void addRecords(List records) {
    for (Iterator i = records.iterator(); i.hasNext(); ) {
      Record r = (Record) i.next();
      for (int j = 0; j < days.length; j++) {
        // A record counts in every window that holds its date, so with windows of 7 and 30 days a
        // record from 3 days back counts in both; MOOD records are skipped here.
        if (days[j].matchesFilter(r.getDate()) && !r.getType().equals(TrackingItem.MOOD)) {
          days[j].addEntry(r.getType());
        }
      }
    }
  }

  /**
   * Any JSON error is logged and the partly filled object is still returned, so a caller may get a
   * response without its later sections.
   */
  public String toJson(Context context) {
    JSONObject response = new JSONObject();
    JSONObject identificationObject = new JSONObject();
    JSONObject configurationObject = new JSONObject();
    JSONObject recordObject = new JSONObject();
    try {
      identificationObject.put("clientKey", clientKey);
      // The sessionId key is left out entirely when the value is null.
      if (sessionId != null) {
        identificationObject.put("sessionId", sessionId);
      }
      identificationObject.put("os", os);
      identificationObject.put("appVersion", AppUtils.getVersionName(context));

      response.put("identification", identificationObject);

      configurationObject.put("applicationMode", applicationMode);

      response.put("configuration", configurationObject);

      JSONArray takenObject = new JSONArray();
      for (int i = 0; i < days.length; i++) {
        int totalCount = 0;
        CycleDay d = days[i];
        JSONObject dayObject = new JSONObject();
        dayObject.put("days", d.getDay());
        JSONObject symptomObject = new JSONObject();
        JSONObject moodObject = new JSONObject();
        JSONObject pillsObject = new JSONObject();
        JSONObject typeObject = new JSONObject();
        if (d.getEntryCount() > 0) {
          for (Iterator j = d.getCounts().entrySet().iterator(); j.hasNext(); ) {
            Map.Entry e = (Map.Entry) j.next();
            TrackingItem type = (TrackingItem) e.getKey();
            Integer count = (Integer) e.getValue();
            // Symptom keys drop the SYMPTOM_ prefix from the constant name, pill keys drop _PILL,
            // and other items keep their full name; all three kinds add to recordCount.
            if (type.isSymptom()) {
              symptomObject.put(type.name().replace("SYMPTOM_", ""), count);
            } else if (type.equals(TrackingItem.MOOD)) {
              // moods are neither listed nor counted
              continue;
            } else if (Arrays.asList(TrackingItem.pills).contains(type)) {
              pillsObject.put(type.name().replace("_PILL", ""), count);
            } else {
              typeObject.put(type.name(), count);
            }
            totalCount += count;
          }
        }
        dayObject.put("recordCount", totalCount);
        dayObject.put("recordCountByType", typeObject);
        dayObject.put("symptomCountByType", symptomObject);
        // moodCountByType is always written but stays empty, since MOOD is skipped both in
        // addRecords and in the loop above.
        dayObject.put("moodCountByType", moodObject);
        dayObject.put("pillCountByType", pillsObject);
        takenObject.put(dayObject);
      }
      recordObject.put("intervals", takenObject);

      response.put("data", recordObject);
    } catch (Exception e) {
      Log.e("ProfileSummary", e.toString());
    }
    return response.toString();
  }

  public void setApplicationMode(String applicationMode) {
    this.applicationMode = applicationMode;
  }

  public void setClientKey(String clientKey) {
    this.clientKey = clientKey;
  }
}
