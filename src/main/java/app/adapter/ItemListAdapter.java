/*
 * Lists the active user profiles held by the application's CalendarModel, one row per profile
 * showing its name or a placeholder, with bold text and a fit icon for profiles that have Google
 * Fit active. The list is fetched in the constructor and again whenever reloadItems is called;
 * between those calls the adapter keeps the same list reference.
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

import com.dorsanex.MainApplication;
import com.dorsanex.R;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public ItemListAdapter(Context context) {
        this.context = context;
        // Runs before any getCount call, so items is never null while the adapter is attached.
        reloadItems();
    }

    /**
     * reloadItems reads profiles through this method, so a subclass that overrides it changes
     * where the list comes from.
     */
    protected CalendarModel getRepository() {
        MainApplication app = (MainApplication)context.getApplicationContext();
        return app.getCalendarModel();
    }

    public void reloadItems() {
        // Swaps in the model's current list, then notifies so attached views query getCount and
        // getView again.
        items = getRepository().getActiveProfiles();
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row id is the profile's primary key.
        return ((UserProfile) items.get(position)).getPrimaryKey();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.profile_item, null);
        TextView nameView = (TextView) rowView.findViewById(R.id.nameView);
        UserProfile profile = ((UserProfile) items.get(position));
        String userName = profile.getProfileName();
        // Null or empty names fall back to the no_name string.
        if (userName != null && userName.length() > 0) {
            nameView.setText(userName);
        } else {
            nameView.setText(this.context.getString(R.string.no_name));
        }
        // Rows are inflated fresh each time, so only the active case needs setting; other rows
        // keep the layout's default typeface and icon.
        if(profile.isGoogleFitActive()) {
            nameView.setTypeface(null, Typeface.BOLD);
            ImageView view = (ImageView) rowView.findViewById(R.id.profileIconView);
            view.setImageResource(R.drawable.googlefitimage);
        }
        return rowView;
    }
}
