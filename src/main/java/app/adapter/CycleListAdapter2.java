/*
 * Lists the active user profiles and marks the one the model reports as current with bold text and
 * a check image. reload pulls both the list and the current profile from the application model and
 * tells the list to redraw. The constructor calls it, and callers call it again after profiles
 * change.
 */
package app.adapter;

import app.cycle.UserProfile;
import app.cycle2.CalendarModel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.Drawables;
import com.dorsanex.Ids;
import com.dorsanex.Layouts;
import com.dorsanex.MainApplication;
import com.dorsanex.Strings;

import java.util.List;

public class CycleListAdapter2 extends BaseAdapter
{
	private Context context;
	private List cycles;
	private UserProfile currentCycle;

	public CycleListAdapter2(final Context context)
	{
		this.context = context;
		// Runs after context is stored because getRepository reaches the application through it.
		this.reload();
	}

	protected CalendarModel getRepository()
	{
		return ((MainApplication)this.context.getApplicationContext()).getModel();
	}

	public void reload()
	{
		// Both values are read together so the highlight is compared against the same snapshot the
		// rows come from.
		this.cycles = this.getRepository().getActiveProfiles();
		this.currentCycle = this.getRepository().getProfile();
		// notifyDataSetChanged makes the attached list call getCount and getView again with the
		// new data.
		this.notifyDataSetChanged();
	}

	public int getCount()
	{
		return this.cycles.size();
	}

	public Object getItem(final int position)
	{
		return this.cycles.get(position);
	}

	public long getItemId(final int position)
	{
		// The primary key serves both as the stable row id and as the profile identity. Two
		// profiles with the same value would both look selected.
		return ((UserProfile)this.cycles.get(position)).getPrimaryKey();
	}

	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final View rowView = (ViewGroup)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(Layouts.profile_row, (ViewGroup)null);
		final TextView profileNameText = (TextView)rowView.findViewById(Ids.profile_name);
		final UserProfile item = (UserProfile)this.cycles.get(position);
		String name = item.getProfileName();
		// A null or empty profile name falls back to the localized default name rather than
		// showing an empty row.
		if (name == null || name.length() == 0)
		{
			name = this.context.getString(Strings.default_profile_name);
		}
		profileNameText.setText(name);
		if (item.getPrimaryKey() == this.currentCycle.getPrimaryKey())
		{
			// Rows are never reused, so other rows never need resetting to normal.
			profileNameText.setTypeface(null, Typeface.BOLD);
			final ImageView selectedMark = (ImageView)rowView.findViewById(Ids.profile_selected_mark);
			selectedMark.setImageResource(Drawables.selected_mark);
		}
		return rowView;
	}
}
