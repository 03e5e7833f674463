/*
 * Stores a JSON array of probabilities and a maximum day in a private SharedPreferences file and
 * reads them back. Writers store the array as raw text, and getProbabilities parses it into
 * BigDecimal values on each call, so bad data shows up only when it is read.
 */
package app.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

public class ProbabilityStore {

    private Context context;
    /**
     * Wraps the private constructor; each call returns a new instance over the same preference
     * file.
     */
    public static ProbabilityStore create(Context c) {
        ProbabilityStore p = new ProbabilityStore(c);
        return p;
    }

    private ProbabilityStore(Context c) {
        context = c;
    }

    /**
     * Removes both keys in one editor, so a single commit clears them together.
     */
    public void clear()
    {
        SharedPreferences sharedPref = context.getSharedPreferences("probability_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("probability_info");
        editor.remove("probability_max_day");
        editor.commit();
    }

    public BigDecimal[] getProbabilities()
    {
        // First, get the current values
        SharedPreferences sharedPref = context.getSharedPreferences("probability_info", Context.MODE_PRIVATE);
        String vals = sharedPref.getString("probability_info", "");
        // Parse the JSON
        try {
            JSONArray valMOA = new JSONArray(vals);
            // If any element cannot be read as a number, the whole call returns an empty array,
            // never a partial one.
            BigDecimal[] val = parseDecimals(valMOA);
            if(val != null) return val;
        }
        catch (JSONException e)
        {
            // Missing or malformed values fall through to an empty result
        }

        return new BigDecimal[0];
    }

    public int getMaxDay()
    {
        // First, get the current values
        SharedPreferences sharedPref = context.getSharedPreferences("probability_info", Context.MODE_PRIVATE);
        // -1 means no maximum day has been stored yet.
        return sharedPref.getInt("probability_max_day", -1);
    }

    public void setProbabilityInfo(String info)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("probability_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The text is stored unchecked; a value that is not a JSON array is only found when
        // getProbabilities parses it.
        editor.putString("probability_info", info);
        editor.commit();
    }

    public void setMaxDay(int maxDay)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("probability_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("probability_max_day", maxDay);
        editor.commit();
    }

    private BigDecimal[] parseDecimals(JSONArray json) throws JSONException
    {
        if (json == null)
        {
            return null;
        }
        int probsLength = json.length();

        BigDecimal probs[] = new BigDecimal[probsLength];

        for (int itemIndex = 0; itemIndex < probsLength; itemIndex++) {

            // BigDecimal.valueOf goes through Double.toString, so a stored 0.1 becomes exactly 0.1
            // rather than the long binary expansion that new BigDecimal(0.1) gives.
            probs[itemIndex] = BigDecimal.valueOf(json.getDouble(itemIndex));

        }
        return probs;
    }
}
