/*
 * Shows recorded cycles as list rows, each a date range read from the application's calendar model
 * when the adapter is built. getView formats each range as its start date and a dash, followed,
 * for closed ranges, by the end date and a day count.
 */
package app.adapter;

import app.cycle.DateRange;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.Ids;
import com.dorsanex.Layouts;
import com.dorsanex.MainApplication;
import com.dorsanex.Strings;

import java.util.List;

public class CycleHistoryAdapter extends BaseAdapter
{
	private Context context;
	private List entries;

	public CycleHistoryAdapter(final Context context)
	{
		this.context = context;
		// The list is fetched only here and nothing in this adapter fetches it again, so records
		// added later appear only in a new adapter.
		this.entries = this.getRepository().getRecordsList();
	}

	protected CalendarModel getRepository()
	{
		return ((MainApplication)this.context.getApplicationContext()).getCalendarModel();
	}

	public int getCount()
	{
		return this.entries.size();
	}

	public Object getItem(final int position)
	{
		return this.entries.get(position);
	}

	public long getItemId(final int position)
	{
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final DateRange cr = (DateRange)this.entries.get(position);
		final View rowView = (ViewGroup)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(Layouts.cycle_history_row, (ViewGroup)null);
		final TextView cycleHistoryText = (TextView)rowView.findViewById(Ids.cycle_history_text);
		final StringBuffer sb = new StringBuffer();
		sb.append(AppUtils.formatDateSystem(this.context, cr.getStart()));
		sb.append(" - ");
		// An open range with no end date renders as just the start date and " - " with no count; a
		// closed one reads like "start - end (28 days)".
		if (cr.getEnd() != null)
		{
			sb.append(AppUtils.formatDateSystem(this.context, cr.getEnd()));
			sb.append(" (");
			sb.append(cr.getDayCount());
			sb.append(" ");
			sb.append(this.context.getString(Strings.days));
			sb.append(")");
		}
		cycleHistoryText.setText(sb.toString());
		return rowView;
	}
}
