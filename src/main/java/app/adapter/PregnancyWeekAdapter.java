/*
 * Shows a fixed list of 42 pregnancy weeks, each with a week label, an image and a description.
 * Position p stands for week p + 1 throughout, for the label, the image and the description
 * resources. The row matching the model's current value is highlighted. HangingIndentSpan leaves a
 * 140 dp left margin on the first lines of the description, after which the text runs at full
 * width.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.Skin;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.resources.PregnancyLabels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.Colors;
import com.dorsanex.Ids;
import com.dorsanex.Layouts;
import com.dorsanex.MainApplication;
import com.dorsanex.Strings;

public class PregnancyWeekAdapter extends RecyclerView.Adapter
{
	private Context context;
	private boolean useLightText;

	public PregnancyWeekAdapter(final Context context)
	{
		this.context = context;
		// Decided once for the adapter's life: true when the masked uiMode bits equal 0x10 or the
		// selected skin is not selectable. It then picks the skin's text color over white for
		// every row.
		this.useLightText = ((context.getResources().getConfiguration().uiMode & 0x30) == 0x10 || !this.getRepository().getSelectedFeature().isSelectable());
	}

	protected CalendarModel getRepository()
	{
		return ((MainApplication)this.context.getApplicationContext()).getCalendarModel();
	}

	@Override
	public int getItemCount()
	{
		return 42;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		final Skin s = this.getRepository().getSelectedFeature();
		final WeekViewHolder weekHolder = (WeekViewHolder)holder;
		// The normal background is set first because holders are recycled; the highlight below
		// then overrides it only for the matching row.
		weekHolder.container.setBackgroundColor(ContextCompat.getColor(this.context, Colors.week_background));
		// The model's getPregnancyDayNumber for today is compared with the one-based week number,
		// so a value of 5 highlights position 4.
		if (this.getRepository().getPregnancyDayNumber(CalendarDate.today()) == position + 1)
		{
			weekHolder.container.setBackgroundColor(ContextCompat.getColor(this.context, Colors.current_week_background));
		}
		if (this.useLightText)
		{
			weekHolder.weekLabel.setTextColor(s.getTextColor(this.context));
		}
		else
		{
			weekHolder.weekLabel.setTextColor(Color.WHITE);
		}
		weekHolder.weekLabel.setText(this.context.getResources().getString(Strings.week) + ": " + (position + 1));
		weekHolder.image.setImageResource(PregnancyLabels.getImageResId(position + 1));
		// Counts how many whole lines fit in 140 dp. Example: at 2 px per dp that is 280 px, and
		// with a 45 px line height 280 / 45 = 6.2, truncated so six lines get the margin.
		final int numberOfLines = (int)(AppUtils.dpToPx(this.context, 140.0f) / weekHolder.description.getLineHeight());
		final SpannableString spannableString = new SpannableString(this.context.getString(PregnancyLabels.getDescriptionResId(position + 1)));
		spannableString.setSpan(new HangingIndentSpan(numberOfLines, (int)AppUtils.dpToPx(this.context, 140.0f)), 0, spannableString.length(), 0);
		weekHolder.description.setText(spannableString);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.pregnancy_week_item, parent, false);
		return new WeekViewHolder(view);
	}

	class HangingIndentSpan implements LeadingMarginSpan.LeadingMarginSpan2
	{
		private int margin;
		private int lineCount;

		HangingIndentSpan(final int lineCount, final int margin)
		{
			this.margin = margin;
			this.lineCount = lineCount;
		}

		/**
		 * Draws nothing, so the margin is empty space.
		 */
		public void drawLeadingMargin(final Canvas c, final Paint p, final int x, final int dir, final int top, final int baseline, final int bottom, final CharSequence text, final int start, final int end, final boolean first, final Layout layout)
		{
		}

		public int getLeadingMargin(final boolean first)
		{
			// With LeadingMarginSpan2, first is true for each of the first lineCount lines of the
			// paragraph, not only line one.
			if (first)
			{
				return this.margin;
			}
			return 0;
		}

		public int getLeadingMarginLineCount()
		{
			return this.lineCount;
		}
	}

	class WeekViewHolder extends RecyclerView.ViewHolder
	{
		private TextView description;
		private ImageView image;
		private LinearLayout container;
		private TextView weekLabel;

		public WeekViewHolder(final View itemView)
		{
			super(itemView);
			this.weekLabel = (TextView)itemView.findViewById(Ids.week_label);
			this.image = (ImageView)itemView.findViewById(Ids.week_image);
			this.description = (TextView)itemView.findViewById(Ids.week_description);
			this.container = (LinearLayout)itemView.findViewById(Ids.week_container);
		}
	}
}
