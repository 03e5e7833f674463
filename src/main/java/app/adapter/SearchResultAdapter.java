/*
 * Fills search-result rows from a Cursor. bindView reads the description, keyword, date key and
 * icon columns by index and highlights every place the keyword occurs in the description. The
 * constructor picks the highlight color once from the selected feature and the night-mode setting,
 * and bindView uses that color for every row.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.format.AppUtils;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;

public class SearchResultAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    private int highlightColor;
    private boolean whiteBackground = false;

    public SearchResultAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // The mask 48 keeps only the night-mode bits of uiMode, and the value 16 means night mode
        // is off.
        int uiMode = context.getResources().getConfiguration().uiMode & 48;
        this.highlightColor = ((MainApplication) context.getApplicationContext()).getCalendarModel().getSelectedFeature().getHighlightColor(context);
        // In day mode, or when the feature turns off night highlighting, rows get a white
        // background and the highlight becomes opaque yellow (-256 is 0xFFFFFF00).
        if (uiMode == 16 || !((MainApplication) context.getApplicationContext()).getCalendarModel().getSelectedFeature().isNightHighlightEnabled()) {
            this.whiteBackground = true;
            this.highlightColor = -256;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (this.whiteBackground) {
            view.setBackgroundColor(-1);
        }
        TextView titleText = (TextView) view.findViewById(IdResources.fb);
        String description = cursor.getString(2);
        String keyword = cursor.getString(4);
        Spannable spannable = new SpannableString(description);
        // Only the description is lowercased, so the keyword column must already be lowercase to
        // match.
        String normalizedDescription = description.toLowerCase();
        int start = 0;
        // An empty keyword would match at every position, so it is skipped.
        int index = keyword.isEmpty() ? -1 : normalizedDescription.indexOf(keyword, 0);
        while (index > -1) {
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at a span's edges would not take
            // on the highlight.
            spannable.setSpan(new BackgroundColorSpan(this.highlightColor), index, index + keyword.length(), 33);
            // Searching again from one past the last match lets matches overlap. For example, "aa"
            // in "aaa" highlights positions 0 to 2 and 1 to 3.
            start = index + 1;
            index = normalizedDescription.indexOf(keyword, start);
        }
        titleText.setText(spannable);
        CalendarDate date = CalendarDate.fromDateKey(cursor.getInt(3));
        ((TextView) view.findViewById(IdResources.eb)).setText(AppUtils.formatShortDate(context, date));
        // Column 1 is an icon resource id. A value of 0 clears the image, so a reused row does not
        // keep the previous row's icon.
        if (cursor.getInt(1) != 0) {
            ((ImageView) view.findViewById(IdResources.db)).setImageResource(cursor.getInt(1));
        } else {
            ((ImageView) view.findViewById(IdResources.db)).setImageDrawable(null);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates the row; CursorAdapter then calls bindView to fill it.
        return this.inflater.inflate(LayoutIds.h2, parent, false);
    }
}
