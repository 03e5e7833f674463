/*
 * Builds and shows a settings list for choosing how a pregnancy period is dated. It has a header,
 * one selectable row per date basis (none, last menstrual period, due date, conception) and, for a
 * dated period whose enabled flag is false, a settings section. buildItems turns a PregnancyPeriod
 * into a flat list of ListItem rows and notifies the view. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then map each row's type to a header, text or switch holder. Clicks and switch
 * changes are passed back, with the row's ListItem, to the two listeners given at construction.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.ListItem;
import app.cycle.ListItem.ItemField;
import app.cycle.ListItem.ItemType;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyPeriod;
import app.format.AppUtils;
import app.resources.DueDateBasisResources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.Colors;
import com.dorsanex.Ids;
import com.dorsanex.Layouts;
import com.dorsanex.Strings;

import java.util.ArrayList;

public class PeriodTypeAdapter extends RecyclerView.Adapter
{
	private Context context;
	private ArrayList items;
	private ItemClickListener itemClickListener;
	private ItemToggleListener toggleListener;

	public PeriodTypeAdapter(Context context, ItemClickListener itemClickListener, ItemToggleListener toggleListener)
	{
		this.context = context;
		this.items = new ArrayList();
		this.itemClickListener = itemClickListener;
		this.toggleListener = toggleListener;
	}

	/**
	 * Resolves a string resource through the context's resources; every label built in buildItems
	 * goes through it.
	 */
	private String getString3(int id)
	{
		return this.context.getResources().getString(id);
	}

	public void buildItems(PregnancyPeriod period)
	{
		CalendarDate firstDay;
		CalendarDate lastDay;
		CalendarDate signDate;

		// Clearing first lets buildItems be called again on the same adapter; each call rebuilds
		// the whole list from the given period.
		this.items.clear();
		this.items.add(new ListItem(ItemField.NONE, ItemType.HEADER, this.getString3(Strings.date_type_header)));
		// first row
		String detailText = null;
		boolean checked = period.periodType == PregnancyDateType.NONE;
		// The NONE choice is offered only while the period is not enabled.
		if (!period.enabled)
			this.items.add(new ListItem(ItemField.PERIOD_TYPE_NONE, ItemType.TEXT, this.getString3(DueDateBasisResources.getLabelResId(PregnancyDateType.NONE)), null, null, "", 0, false, checked));
		// LMP based
		checked = period.periodType == PregnancyDateType.LMP;
		// firstDay, lastDay and detailText are reset before each basis row so a value computed for
		// one basis never leaks into the next.
		firstDay = null;
		lastDay = null;
		// For an LMP-dated period the stored date is shown as the row's value and the detail shows
		// the derived due date.
		if (period.periodType == PregnancyDateType.LMP)
		{
			firstDay = period.typeDate;
			lastDay = period.getDueDate();
			detailText = this.getString3(DueDateBasisResources.getLabelResId(PregnancyDateType.DUE_DATE)) + ": " + AppUtils.formatShortDate(this.context, lastDay);
		}
		this.items.add(new ListItem(ItemField.PERIOD_TYPE_LMP, ItemType.TEXT, this.getString3(DueDateBasisResources.getLabelResId(PregnancyDateType.LMP)), detailText, firstDay, "", 0, false, checked));
		//  Due date based
		checked = period.periodType == PregnancyDateType.DUE_DATE;
		signDate = null;
		firstDay = null;
		detailText = null;
		// The inverse case: for a due-date period the stored date is the value and the detail
		// shows the LMP derived from it.
		if (period.periodType == PregnancyDateType.DUE_DATE)
		{
			signDate = period.typeDate;
			firstDay = period.getLmpDate();
			detailText = this.getString3(DueDateBasisResources.getLabelResId(PregnancyDateType.LMP)) + ": " + AppUtils.formatShortDate(this.context, firstDay);
		}
		this.items.add(new ListItem(ItemField.PERIOD_TYPE_DUE_DATE, ItemType.TEXT, this.getString3(DueDateBasisResources.getLabelResId(PregnancyDateType.DUE_DATE)), detailText, signDate, "", 0, false, checked));
		checked = period.periodType == PregnancyDateType.CONCEPTION;
		signDate = null;
		if (period.periodType == PregnancyDateType.CONCEPTION)
		{
			signDate = period.typeDate;
		}
		this.items.add(new ListItem(ItemField.PERIOD_TYPE_CONCEPTION, ItemType.TEXT, this.getString3(DueDateBasisResources.getLabelResId(PregnancyDateType.CONCEPTION)), null, signDate, "", 0, false, checked));
		// Example: an LMP period with enabled false yields eight rows (header, four basis rows,
		// settings header, length, two-week switch). A conception period yields seven, since the
		// switch is only added for LMP and due date. An enabled period yields four.
		if (period.periodType != PregnancyDateType.NONE && !period.enabled)
		{
			this.items.add(new ListItem(ItemField.NONE, ItemType.HEADER, this.getString3(Strings.settings_header)));
			this.items.add(new ListItem(ItemField.PERIOD_LENGTH, ItemType.TEXT, this.getString3(Strings.pregnancy_length), null, period.pregnancyLength + " " + this.getString3(Strings.pregnancy_length_unit), "", 0, false));
			if (period.periodType == PregnancyDateType.LMP || period.periodType == PregnancyDateType.DUE_DATE)
			{
				this.items.add(new ListItem(ItemField.PERIOD_TWO_WEEKS, ItemType.SWITCH, this.getString3(Strings.two_weeks_offset), period.hasTwoWeekOffset));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public int getItemViewType(final int position)
	{
		// The view type is the ordinal of the row's ItemType, so the case numbers in
		// onCreateViewHolder and onBindViewHolder depend on the enum's declaration order.
		return ((ListItem)this.items.get(position)).itemType.ordinal();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		final ListItem item = (ListItem)this.items.get(position);
		// Switching on the holder's type rather than the item's keeps each cast matched to the
		// holder that onCreateViewHolder built.
		switch (holder.getItemViewType())
		{
			case 0:
				final HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
				headerHolder.title.setText(item.label);
				break;
			case 2:
				final ItemViewHolder itemHolder = (ItemViewHolder)holder;
				// Holders are recycled, so icon, background and note are each set in both
				// branches; otherwise state from the row previously bound to this holder would
				// remain.
				if (item.iconResId != 0)
				{
					itemHolder.icon.setVisibility(View.VISIBLE);
					itemHolder.icon.setImageResource(item.iconResId);
				}
				else
				{
					itemHolder.icon.setVisibility(View.GONE);
				}
				itemHolder.label.setText(item.label);
				// The value column shows the tag when value is null, a short-formatted date for
				// CalendarDate values, and toString otherwise, such as the length-plus-unit string
				// built in buildItems.
				if (item.value == null)
				{
					itemHolder.value.setText(item.tag);
				}
				else if (item.value instanceof CalendarDate)
				{
					itemHolder.value.setText(AppUtils.formatShortDate(this.context, (CalendarDate)item.value));
				}
				else
				{
					itemHolder.value.setText(item.value.toString());
				}
				if (item.enabled)
				{
					itemHolder.itemView.setBackgroundColor(this.context.getResources().getColor(Colors.selected_background));
				}
				else
				{
					itemHolder.itemView.setBackgroundColor(this.context.getResources().getColor(Colors.item_background));
				}
				if (item.detail != null)
				{
					itemHolder.note.setVisibility(View.VISIBLE);
					itemHolder.note.setText(item.detail);
				}
				else
				{
					itemHolder.note.setVisibility(View.GONE);
				}
				// A new click listener is attached on every bind, replacing the previous one so a
				// recycled holder reports the item now at this position.
				itemHolder.bindClick(item, this.itemClickListener);
				break;
			case 3:
				final SwitchViewHolder toggleHolder = (SwitchViewHolder)holder;
				toggleHolder.label.setText(item.label);
				toggleHolder.toggle.setChecked(item.selected);
				toggleHolder.bindToggle(item, this.toggleListener);
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Only view types 0, 2 and 3 get a holder; any other type returns null.
		switch (viewType)
		{
			case 0:
			{
				final View v = inflater.inflate(Layouts.list_header_item, parent, false);
				viewHolder = new HeaderViewHolder(v);
				break;
			}
			case 2:
			{
				final View v = inflater.inflate(Layouts.list_text_item, parent, false);
				viewHolder = new ItemViewHolder(v);
				break;
			}
			case 3:
			{
				final View v = inflater.inflate(Layouts.list_switch_item, parent, false);
				viewHolder = new SwitchViewHolder(v);
				break;
			}
		}
		return viewHolder;
	}

	public interface ItemClickListener
	{
		void onItemClick(final ListItem item);
	}

	public interface ItemToggleListener
	{
		void onToggle(final ListItem item, final boolean isChecked);
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		private TextView title;

		public HeaderViewHolder(final View itemView)
		{
			super(itemView);
			this.title = (TextView)itemView.findViewById(Ids.header_title);
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder
	{
		private TextView label;
		private TextView note;
		private TextView value;
		private ImageView icon;

		public ItemViewHolder(final View itemView)
		{
			super(itemView);
			this.icon = (ImageView)itemView.findViewById(Ids.item_icon);
			this.label = (TextView)itemView.findViewById(Ids.item_label);
			this.note = (TextView)itemView.findViewById(Ids.item_note);
			this.value = (TextView)itemView.findViewById(Ids.item_value);
		}

		public void bindClick(final ListItem o, final ItemClickListener listener)
		{
			// The anonymous listener captures the item and listener passed at bind time, so a
			// click reports that ListItem.
			this.itemView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
				public void onClick(final View v)
				{
					listener.onItemClick(o);
				}
			});
		}
	}

	class SwitchViewHolder extends RecyclerView.ViewHolder
	{
		private TextView label;
		private SwitchCompat toggle;

		public SwitchViewHolder(final View itemView)
		{
			super(itemView);
			this.label = (TextView)itemView.findViewById(Ids.switch_label);
			this.toggle = (SwitchCompat)itemView.findViewById(Ids.switch_toggle);
		}

		public void bindToggle(final ListItem item, final ItemToggleListener toggleListener)
		{
			// Replaces any earlier change listener on the switch, so the callback carries the
			// current row's item together with the new checked state.
			this.toggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
				{
					toggleListener.onToggle(item, isChecked);
				}
			});
		}
	}
}
