/*
 * Lists the cycle prediction settings, with a title, an optional detail and a current value per
 * row. The set of rows is fixed at construction by edition: the pro edition gets
 * CycleSetting.getAllKinds and others get getAllTypes. Each getView reads the current profile and
 * settings from the application model through the text helpers, so refresh only has to notify the
 * list for rows to show new values.
 */
package app.adapter;

import app.cycle.CycleSetting;
import app.cycle.MemberLevel;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.format.AppEditions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.Ids;
import com.dorsanex.Layouts;
import com.dorsanex.MainApplication;
import com.dorsanex.Strings;

public class PredictionAdapter extends BaseAdapter
{
	private Context context;
	private CycleSetting[] items;

	public PredictionAdapter(final Context context)
	{
		this.context = context;
		if (AppEditions.isPro(context))
		{
			this.items = CycleSetting.getAllKinds();
		}
		else
		{
			this.items = CycleSetting.getAllTypes();
		}
	}

	private String getDayNumberingLabel()
	{
		if (this.getRepository().getSettings().getIntelligentAssistant())
		{
			return this.context.getString(Strings.day_numbering_alternative);
		}
		return this.context.getString(Strings.day_numbering_standard);
	}

	private String getPlanName(final MemberLevel level)
	{
		if (level == MemberLevel.ADVANCED)
		{
			return this.context.getString(Strings.forecast_advanced);
		}
		if (level == MemberLevel.STANDARD)
		{
			return this.context.getString(Strings.forecast_standard);
		}
		if (level == MemberLevel.PLUS)
		{
			return this.context.getString(Strings.forecast_plus);
		}
		if (level == MemberLevel.MENOPAUSE)
		{
			return this.context.getString(Strings.forecast_menopause);
		}
		// Any level not listed, including null, maps to the generic forecast label.
		return this.context.getString(Strings.forecast_other);
	}

	/**
	 * Only 12, 9, 6 and 3 have labels; any other count yields an empty string, which still counts
	 * as a detail in getView.
	 */
	private String getWeeksLabel(final int weeks)
	{
		if (weeks == 12)
		{
			return this.context.getString(Strings.last_12);
		}
		if (weeks == 9)
		{
			return this.context.getString(Strings.last_9);
		}
		if (weeks == 6)
		{
			return this.context.getString(Strings.last_6);
		}
		if (weeks == 3)
		{
			return this.context.getString(Strings.last_3);
		}
		return "";
	}

	private String getDetailText(final CycleSetting kind)
	{
		final UserProfile profile = this.getRepository().getProfile();
		// Luteal phase has no detail line, so getView hides its detail view.
		if (kind == CycleSetting.LUTEAL_PHASE_LENGTH)
		{
			return null;
		}
		if (kind == CycleSetting.PERIOD_FORECAST)
		{
			String firstLine = this.getWeeksLabel(profile.getPeriodForecastLastMonths());
			// A menopause plan blanks the first line but keeps the ignore line. Example: last
			// months 6 and ignore length 45 give the last-6 label, a newline, then the ignore
			// label, " 45 " and the days word.
			if (profile.getPeriodForecast() == MemberLevel.MENOPAUSE)
			{
				firstLine = "";
			}
			if (profile.getPeriodIgnoreCycleLength() > 0)
			{
				firstLine = firstLine + "\n" + this.context.getString(Strings.ignore_label) + " " + profile.getPeriodIgnoreCycleLength() + " " + this.context.getString(Strings.days);
			}
			return firstLine;
		}
		if (kind == CycleSetting.FERTILITY_FORECAST)
		{
			String firstLine = this.getWeeksLabel(profile.getFertilityForecastLastMonths());
			if (profile.getFertilityForecast() == MemberLevel.MENOPAUSE)
			{
				firstLine = "";
			}
			if (profile.getFertilityIgnoreCycleLength() > 0)
			{
				firstLine = firstLine + "\n" + this.context.getString(Strings.ignore_label) + " " + profile.getFertilityIgnoreCycleLength() + " " + this.context.getString(Strings.days);
			}
			return firstLine;
		}
		// Kinds other than the two forecasts also get null and lose their detail view.
		return null;
	}

	private String getTitleText(final CycleSetting kind)
	{
		if (kind == CycleSetting.CYCLE_LENGTH)
		{
			return this.context.getString(Strings.cycle_length);
		}
		if (kind == CycleSetting.PERIOD_LENGTH)
		{
			return this.context.getString(Strings.period_length);
		}
		if (kind == CycleSetting.LUTEAL_PHASE_LENGTH)
		{
			return this.context.getString(Strings.luteal_phase_length);
		}
		if (kind == CycleSetting.FERTILITY_FORECAST)
		{
			return this.context.getString(Strings.fertility_forecast);
		}
		if (kind == CycleSetting.PERIOD_FORECAST)
		{
			return this.context.getString(Strings.period_forecast);
		}
		if (kind == CycleSetting.CYCLE_DAY_NUMBERING)
		{
			return this.context.getString(Strings.cycle_day_numbering);
		}
		// Kinds without a title here get null, which a TextView shows as empty text.
		return null;
	}

	/**
	 * Lengths render as the number plus the localized days word, for example "28 days"; forecast
	 * kinds show the plan name and numbering shows the numbering label.
	 */
	private String getValueText(final CycleSetting kind)
	{
		final UserProfile profile = this.getRepository().getProfile();
		if (kind == CycleSetting.CYCLE_LENGTH)
		{
			return profile.getCycleLength() + " " + this.context.getString(Strings.days);
		}
		if (kind == CycleSetting.PERIOD_LENGTH)
		{
			return profile.getPeriodLength() + " " + this.context.getString(Strings.days);
		}
		if (kind == CycleSetting.LUTEAL_PHASE_LENGTH)
		{
			return profile.getLutealPhaseLength() + " " + this.context.getString(Strings.days);
		}
		if (kind == CycleSetting.FERTILITY_FORECAST)
		{
			return this.getPlanName(profile.getFertilityForecast());
		}
		if (kind == CycleSetting.PERIOD_FORECAST)
		{
			return this.getPlanName(profile.getPeriodForecast());
		}
		if (kind == CycleSetting.CYCLE_DAY_NUMBERING)
		{
			return this.getDayNumberingLabel();
		}
		return null;
	}

	protected CalendarModel getRepository()
	{
		return ((MainApplication)this.context.getApplicationContext()).getModel();
	}

	public int getCount()
	{
		return this.items.length;
	}

	public Object getItem(final int position)
	{
		return this.items[position];
	}

	public long getItemId(final int position)
	{
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final CycleSetting item = this.items[position];
		// Every call inflates a fresh row and ignores convertView, so hiding the detail view below
		// cannot affect another position.
		final View rowView = (ViewGroup)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(Layouts.prediction_row, (ViewGroup)null);
		final TextView titleText = (TextView)rowView.findViewById(Ids.prediction_title);
		final TextView detailText = (TextView)rowView.findViewById(Ids.prediction_detail);
		final TextView valueText = (TextView)rowView.findViewById(Ids.prediction_value);
		titleText.setText(this.getTitleText(item));
		final String detail = this.getDetailText(item);
		// An empty string is not null, so a forecast with no labels keeps its detail view visible,
		// just blank.
		if (detail != null)
		{
			detailText.setText(detail);
			if (item == CycleSetting.LUTEAL_PHASE_LENGTH)
			{
				// Luteal phase always returns a null detail, so in practice this branch is not reached.
				detailText.setGravity(Gravity.LEFT);
			}
			else
			{
				detailText.setGravity(Gravity.RIGHT);
			}
		}
		else
		{
			detailText.setVisibility(View.GONE);
		}
		valueText.setText(this.getValueText(item));
		return rowView;
	}

	/**
	 * Because values are read at bind time, notifying is all that is needed after the profile or
	 * settings change.
	 */
	public void refresh()
	{
		this.notifyDataSetChanged();
	}
}
