/*
 * Turns a history of chat entries into a flat list of typed rows and binds each row to one of six
 * view holders in a RecyclerView. updateItems walks every entry in order, emitting a header for
 * the user's message, then either a loading row or one row per response line (records, navigation
 * links, info answers, articles and plain messages). Each row's HomeItemType ordinal is its view
 * type, so the numeric cases in onCreateViewHolder and onBindViewHolder must agree with that
 * enum's order. Binding shares the add button and the attached RecyclerView: typing rows lock the
 * button until typing is forced through, and loading rows later scroll the list to its last row.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.ChatEntry;
import app.cycle.ChatMessage;
import app.cycle.HomeItem;
import app.cycle.MenuItem2;
import app.cycle.MessageContent;
import app.cycle.Mood;
import app.cycle.Skin;
import app.cycle.TrackingItem;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.resources.LabelFormatter;
import app.resources.SortOptionResources;
import app.resources.SymptomResources;
import format.SymbolFormatter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;
import com.dorsanex.view.TypeWriterTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ChatListAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Holds only HomeItem objects; getItemViewType and onBindViewHolder cast each element, so
     * adding anything else fails at bind time.
     */
    private ArrayList items;
    private OnItemClickListener listener;
    private RecyclerView recyclerView;
    /**
     * Formats the time of day shown under each user message header, from the entry's own
     * timestamp.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * The leading space in the pattern is the separator after the date prefix string in timed
     * messages, since nothing else is appended between them.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(" EEEE dd MMM yyyy HH:mm:ss");
    /**
     * Passed to ButtonDrawables when binding start-of-period record rows, so their icon follows
     * this skin.
     */
    private Skin profile;
    /**
     * Shared with the host screen; typewriter rows disable it while their text is being typed and
     * re-enable it when typing is forced to finish.
     */
    private ImageButton addButton;

    /**
     * Receives the HomeItem of a tapped row; only action, icon and navigation rows install a click
     * handler that calls it.
     */
    public interface OnItemClickListener {
        void onItemClick(HomeItem item);
    }

    /**
     * The list starts empty, so getItemCount is 0 until updateItems is called.
     */
    public ChatListAdapter(Context context, OnItemClickListener listener, Skin profile, ImageButton addButton) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList();
        this.profile = profile;
        this.addButton = addButton;
    }

    /**
     * Looks up a string resource through the adapter's context, used for message and info texts.
     */
    private String getString2(int resId) {
        return this.context.getResources().getString(resId);
    }

    /**
     * Requires the application object to be a MainApplication; any other Application class makes
     * this cast throw.
     */
    protected CalendarModel getRepository() {
        MainApplication application = (MainApplication) this.context.getApplicationContext();
        return application.getCalendarModel();
    }

    /**
     * Rebuilds the whole list from scratch on every call rather than appending, then refreshes all
     * rows at once.
     */
    public void updateItems(ArrayList<ChatEntry> entries) {
        this.items.clear();
        // Delay in milliseconds a loading row waits before showing its loading text. It starts at
        // 5000 and is replaced by each answered entry's wait time, so a loading entry uses the
        // value of the nearest answered entry before it; e.g. after an entry with a 2000 ms wait,
        // the next loading row waits 2000 ms.
        int d = 5000;
        for(ChatEntry entry: entries) {
            // An empty user message produces no header row, so entries that carry only a response
            // start directly with its rows.
            if(entry.getMessage().length() != 0) {
                items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.HEADER, entry.getMessage() ,timeFormat.format(entry.getDateTime()),0));
            }
            // A response still loading yields exactly one loading row and none of its lines;
            // continue skips the wait-time update below.
            if(entry.getResponse().isLoading()) {
                items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.LOADING, "LOADING", null, d));
                continue;
            }
            d = entry.getResponse().getWaitMessageMs();
            ArrayList<ChatMessage> messages = entry.getResponse().getLines();
            // Lines are emitted in their given order; a line type or instruction type not named in
            // the switches adds nothing.
            if(messages.size() > 0) {
                for(ChatMessage message : messages) {
                    switch(message.getType()) {
                        case "INSTRUCTION": {
                            MessageContent mc = message.getContent();
                            switch(mc.getType()) {
                                case "ADD_MOOD": {
                                    // valueOf throws IllegalArgumentException for a mood name that
                                    // is not a Mood constant. Like NAVIGATE, such a row is logged
                                    // and skipped.
                                    Mood m;
                                    try {
                                        m = Mood.valueOf(mc.getMoodType());
                                    }
                                    catch(IllegalArgumentException ex) {
                                        Log.d("ChatListAdapter", "mood = " + mc.getMoodType() + " not found");
                                        break;
                                    }
                                    // Record rows share one text shape: the record prefix, a
                                    // space, the item label, a space, then the short date, such as
                                    // prefix, mood name, date.
                                    String threadString1 = context.getString(AppStrings.record_prefix);
                                    StringBuilder threadStringBuilder = new StringBuilder(threadString1);
                                    String threadString2 = context.getString(SortOptionResources.getNameResId(m));
                                    threadStringBuilder.append(" ").append(threadString2).append(" ");
                                    String threadString3 = AppUtils.formatShortDate(context, mc.getDate());
                                    threadStringBuilder.append(threadString3);
                                    // The mood constant is stored as the row's detail, which the
                                    // icon binding later uses to pick the mood icon.
                                    items.add(new HomeItem(HomeItem.HomeAction.MOOD, HomeItem.HomeItemType.RECORD, threadStringBuilder.toString(), null, TrackingItem.MOOD, mc.getDate(), m));
                                    break;
                                }
                                case "ADD_WEIGHT": {
                                    TrackingItem t = TrackingItem.WEIGHT;
                                    WeightUnit wu = WeightUnit.KILOGRAM;

                                    // Only the exact codes ST and LB change the unit; any other
                                    // string, including lowercase forms, is read as kilograms.
                                    if(mc.getUnit().equals("ST")) wu = WeightUnit.STONE;
                                    else if(mc.getUnit().equals("LB")) wu = WeightUnit.POUND;

                                    // The numeric value is narrowed to float before building the
                                    // weight, and formatRounded produces the label text.
                                    Weight w = Weight.fromUnitValue(mc.getValue().floatValue(), wu);
                                    SymbolFormatter vf = new SymbolFormatter(context);

                                    String threadString1 = context.getString(AppStrings.record_prefix);
                                    StringBuilder threadStringBuilder = new StringBuilder(threadString1);
                                    String threadString2 = w.formatRounded(vf);
                                    threadStringBuilder.append(" ").append(threadString2).append(" ");
                                    String threadString3 = AppUtils.formatShortDate(context, mc.getDate());
                                    threadStringBuilder.append(threadString3);
                                    items.add(new HomeItem(HomeItem.HomeAction.WEIGHT, HomeItem.HomeItemType.RECORD, threadStringBuilder.toString(), null, t, mc.getDate(), w));
                                    break;
                                }
                                case "ADD_PERIOD": {
                                    TrackingItem t = TrackingItem.START_PERIOD;
                                    String threadString1 = context.getString(AppStrings.record_prefix);
                                    StringBuilder threadStringBuilder = new StringBuilder(threadString1);
                                    String threadString2 = context.getString(AppStrings.start_period_label);
                                    threadStringBuilder.append(" ").append(threadString2).append(" ");
                                    String threadString3 = AppUtils.formatShortDate(context, mc.getDate());
                                    threadStringBuilder.append(threadString3);
                                    items.add(new HomeItem(HomeItem.HomeAction.START_PERIOD, HomeItem.HomeItemType.RECORD, threadStringBuilder.toString(), null, t, mc.getDate()));
                                    break;
                                }
                                case "ADD_SYMPTOM": {
                                    // The symptom key must match a TrackingItem constant name
                                    // exactly, or the row is logged and skipped.
                                    TrackingItem t;
                                    try {
                                        t = TrackingItem.valueOf(mc.getSymptomKey());
                                    }
                                    catch(IllegalArgumentException ex) {
                                        Log.d("ChatListAdapter", "symptom = " + mc.getSymptomKey() + " not found");
                                        break;
                                    }
                                    String threadString1 = context.getString(AppStrings.record_prefix);
                                    StringBuilder threadStringBuilder = new StringBuilder(threadString1);
                                    // Uses the symptom's summary string as the label, while the
                                    // icon row later uses the symptom title resource for its
                                    // image.
                                    String threadString2 = context.getString(SymptomResources.getSymptomSummaryRes(t));
                                    threadStringBuilder.append(" ").append(threadString2).append(" ");
                                    String threadString3 = AppUtils.formatShortDate(context, mc.getDate());
                                    threadStringBuilder.append(threadString3);
                                    items.add(new HomeItem(HomeItem.HomeAction.SYMPTOM, HomeItem.HomeItemType.RECORD, threadStringBuilder.toString(), null, t, mc.getDate()));
                                    break;
                                }
                                case "ADD_SEX": {
                                    TrackingItem t = TrackingItem.SEX;
                                    String sex = context.getString(AppStrings.record_prefix);
                                    String message_item = context.getString(AppStrings.sex_label);
                                    // Same prefix, label, date shape as the other records, built
                                    // by plain concatenation.
                                    String threadText = sex + " " + message_item + " " + AppUtils.formatShortDate(context, mc.getDate());
                                    items.add(new HomeItem(HomeItem.HomeAction.SEX, HomeItem.HomeItemType.RECORD, threadText, null, t, mc.getDate()));
                                    break;
                                }
                                case "NAVIGATE": {
                                    //navigation link button
                                    try {
                                        // Catching Exception rather than only
                                        // IllegalArgumentException also covers a null code, for
                                        // which Enum.valueOf throws NullPointerException; either
                                        // way the row is logged and dropped.
                                        MenuItem2 m = MenuItem2.valueOf(message.getContent().getNavigationLinkCode());
                                        items.add(new HomeItem(HomeItem.HomeAction.NAVIGATE, HomeItem.HomeItemType.NAVIGATE, m));
                                    }
                                    catch(Exception ex) {
                                        Log.d("ChatListAdapter", "navigationLink = " + message.getContent().getNavigationLinkCode() + " not found");
                                    }
                                    break;
                                }
                                case "GET_INFO": {
                                    //get info
                                    int getCountType = 0;
                                    String threadInfoType = mc.getInfoType();
                                    String threadText = "";
                                    // Both info answers are computed against today's date at
                                    // list-build time, not the entry's date.
                                    CalendarDate date = CalendarDate.today();
                                    CalendarModel repository = getRepository();

                                    if(threadInfoType.equals("LAST_PERIOD")) {
                                        CalendarDate lastPeriod = repository.getPreviousPeriod(date);
                                        // A null result from the calendar model is shown as the
                                        // no-data string instead of a date.
                                        if(lastPeriod == null) threadText = getString2(AppStrings.no_data);
                                        else threadText = getString2(AppStrings.last_period_label).concat(": ").concat(AppUtils.formatShortDate(context, lastPeriod));
                                    }
                                    else if(threadInfoType.equals("NEXT_PERIOD")) {
                                        CalendarDate nextPeriod = repository.getNextForecastDay(date);
                                        if(nextPeriod == null) threadText = getString2(AppStrings.no_data);
                                        else threadText = getString2(AppStrings.next_period_label).concat(": ").concat(AppUtils.formatShortDate(context, nextPeriod));
                                    }
                                    // An info type other than LAST_PERIOD or NEXT_PERIOD still
                                    // adds a message row, with empty text.
                                    items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.MESSAGE, threadText,null, getCountType));
                                    break;
                                }
                            }
                            // Ends the outer switch for every instruction, including the ones that
                            // broke early from a failed lookup.
                            break;
                        }
                        case "SUGGESTION": {
                            // The article title becomes the row title and its URL the subtitle,
                            // with action URL for the click listener.
                            items.add(new HomeItem(HomeItem.HomeAction.URL,HomeItem.HomeItemType.ARTICLE, message.getContent().getTitle(), message.getContent().getUrl(),0));
                            break;
                        }
                        case "MESSAGE": {
                            // Checked in order: a positive off timestamp wins over the today flag,
                            // which wins over the yesterday flag; only when none applies is the
                            // line's own text shown.
                            if (entry.getResponse().getOffTimestamp() > 0) {
                                Calendar time = Calendar.getInstance();
                                time.setTimeInMillis(entry.getResponse().getOffTimestamp());
                                String t1 = getString2(AppStrings.timed_message_prefix).concat(" ")
                                        .concat(getString2(AppStrings.timed_message_date_prefix))
                                        .concat(dateTimeFormat.format(time.getTime()));
                                // The response count is passed through on each message row.
                                items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.MESSAGE,t1,null,entry.getResponse().getCount()));
                            }
                            else if (entry.getResponse().isToday()) {
                                items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.MESSAGE, getString2(AppStrings.today_message), null,entry.getResponse().getCount()));
                            }
                            else if (entry.getResponse().isYesterday()) {
                                items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.MESSAGE, getString2(AppStrings.yesterday_message), null,entry.getResponse().getCount()));
                            } else {
                                items.add(new HomeItem(HomeItem.HomeAction.NONE,HomeItem.HomeItemType.MESSAGE, message.getContent().getText(), null, entry.getResponse().getCount()));
                            }
                            break;
                        }
                    }
                }
                entry.getResponse().setLoading(false);
            }
            else {
                // An answered entry with no lines gets a fallback no-response row, but only when
                // the user actually sent text.
                if(entry.getMessage().length() != 0) {
                    items.add(new HomeItem(HomeItem.HomeAction.NONE, HomeItem.HomeItemType.MESSAGE, getString2(AppStrings.no_response_message), null, 0));
                }
            }
        }
        // A full refresh is needed because the list was cleared and rebuilt, so positions no
        // longer match any earlier layout.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        HomeItem item = (HomeItem) this.items.get(position);
        // The enum ordinal is the view type, tying each HomeItemType constant to a numbered case
        // in onCreateViewHolder and onBindViewHolder.
        return item.type.ordinal();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that delayed loading callbacks can scroll the list; loading rows depend on this
        // having run before their delay ends.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeItem item = (HomeItem) this.items.get(position);

        // Switches on the holder's view type, which is the ordinal of the item's type when the
        // holder was created for this position.
        switch(holder.getItemViewType()) {
            case 0 : {
                //Text with subtitle
                MessageViewHolder h = (MessageViewHolder) holder;
                h.subtitleView.setText(item.subtitle);
                h.titleView.setText(item.title);
                break;
            }
            case 1 : {
                //Loading message view
                final LoadingViewHolder h = (LoadingViewHolder) holder;
                // Cleared on every bind so a recycled holder does not keep the loading text from
                // an earlier row until the delay passes.
                h.loadingText.setText("");
                h.loadingIcon.setImageResource(ResourceIds.loading_animation);
                // The cast assumes the loading animation resource is an AnimationDrawable; it must
                // be started explicitly to run.
                AnimationDrawable drawable = (AnimationDrawable) h.loadingIcon.getDrawable();
                drawable.start();
                // The callback runs on the main thread after item.count milliseconds, the delay
                // chosen in updateItems, then shows the loading text and scrolls to the current
                // last row.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        h.loadingText.setText(AppStrings.loading_text);
                        recyclerView.smoothScrollToPosition(items.size() - 1);
                    }
                }, item.count);
                break;
            }
            case 2 : {
                //action message with typewriter mode view
                TypewriterViewHolder h = (TypewriterViewHolder) holder;
                // Only flagged rows are typed out; once typing has been forced to finish the flag
                // is cleared, so a later rebind of the same item shows its full text at once.
                if(item.flagged) {
                    //lock add button
                    addButton.setEnabled(false);
                    addButton.setClickable(false);
                    h.typewriterView.setAnimationListener(new TypeWriterTextView.AnimationListener() {
                        @Override
                        public void onTypingProgress(boolean force) {
                            // A forced progress event re-enables the add button; any other
                            // progress event keeps it locked while typing continues.
                            if(force) {
                                //unlock add button
                                addButton.setEnabled(true);
                                addButton.setClickable(true);
                                item.flagged = false;
                            }
                            else {
                                addButton.setEnabled(false);
                                addButton.setClickable(false);
                            }
                        }
                    });
                    h.typewriterView.startTyping(item.title);
                }
                else {
                    h.typewriterView.setText(item.title);
                }
                // Rows without a subtitle hide the detail view entirely, which also resets a
                // recycled holder that showed one before.
                if(item.subtitle != null) {
                    h.detailView.setText(item.subtitle);
                    h.detailView.setVisibility(View.VISIBLE);
                }
                else h.detailView.setVisibility(View.GONE);
                break;
            }
            case 3 : {
                //action message view
                ActionViewHolder h = (ActionViewHolder) holder;
                h.titleView.setText(item.title);
                if(item.subtitle != null) {
                    h.detailView.setText(item.subtitle);
                    h.detailView.setVisibility(View.VISIBLE);
                }
                else h.detailView.setVisibility(View.GONE);
                // A new listener is installed on every bind so a recycled holder always reports
                // the item it currently shows.
                h.bindClickListener(item, listener);
                break;
            }
            case 4 : {
                //icon image view
                IconViewHolder h = (IconViewHolder) holder;
                h.titleView.setText(item.title);
                // The symptom test comes first, then specific categories; a category matching none
                // of these branches leaves the icon view as it was.
                if(item.category.isSymptom()) {
                    h.iconView.setImageResource(SymptomResources.getSymptomTitleRes(item.category));
                }
                else if(item.category == TrackingItem.MOOD) {
                    // Uses the Mood stored as the row's detail, set when the mood record was
                    // built.
                    h.iconView.setImageResource(SortOptionResources.getIconResId(item.detail));
                }
                else if(item.category == TrackingItem.SEX) {
                    h.iconView.setImageResource(ResourceIds.sex_icon);
                }
                else if(item.category == TrackingItem.WEIGHT) {
                    h.iconView.setImageResource(ResourceIds.weight_icon);
                }
                else if(item.category == TrackingItem.START_PERIOD) {
                    // The period icon is built from the skin profile rather than a fixed resource.
                    h.iconView.setImageDrawable(ButtonDrawables.getPeriodDrawable(profile, context));
                }
                h.bindClickListener(item, listener);
                break;
            }
            case 5 : {
                //Navigation link
                HeaderViewHolder h = (HeaderViewHolder) holder;
                // The navigation target's label path is resolved here at bind time, not stored in
                // the row.
                h.headerView.setText(LabelFormatter.labelPath(context, item.destination));
                h.bindClickListener(item, listener);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v;

        // Each case must match the ordinal of a HomeItemType; a view type outside 0 to 5 reaches
        // the null return below.
        switch(viewType) {
            case 0 : {
                v = inflater.inflate(LayoutIds.chat_message_item, parent, false);
                return new MessageViewHolder(v);
            }
            case 1 : {
                v = inflater.inflate(LayoutIds.chat_loading_item, parent, false);
                return new LoadingViewHolder(v);
            }
            case 2 : {
                v = inflater.inflate(LayoutIds.chat_typewriter_item, parent, false);
                return new TypewriterViewHolder(v);
            }
            case 3 : {
                v = inflater.inflate(LayoutIds.chat_action_item, parent, false);
                return new ActionViewHolder(v);
            }
            case 4 : {
                v = inflater.inflate(LayoutIds.chat_icon_item, parent, false);
                return new IconViewHolder(v);
            }
            case 5 : {
                v = inflater.inflate(LayoutIds.chat_header_item, parent, false);
                return new HeaderViewHolder(v);
            }
        }
        return null;
    }

    /**
     * Plain message row with separate title and subtitle fields, and no click handling.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView subtitleView;
        private TextView titleView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.subtitleView = itemView.findViewById(IdResources.subtitle_text);
            this.titleView = itemView.findViewById(IdResources.title_text);
        }
    }

    /**
     * Row shown while a response loads: an animated icon plus a text that is filled in after a
     * delay.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;
        private ImageView loadingIcon;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.loadingText = itemView.findViewById(IdResources.loading_text_view);
            this.loadingIcon = itemView.findViewById(IdResources.loading_icon);
        }
    }

    /**
     * Row whose main text can be typed out character by character, with an optional detail line.
     */
    class TypewriterViewHolder extends RecyclerView.ViewHolder {
        private TypeWriterTextView typewriterView;
        private TextView detailView;

        public TypewriterViewHolder(View itemView) {
            super(itemView);
            this.typewriterView = itemView.findViewById(IdResources.message_text);
            this.detailView = itemView.findViewById(IdResources.detail_text);
        }
    }

    /**
     * Navigation row; its text view uses the same id as in the action layout, but comes from the
     * header layout.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerView = itemView.findViewById(IdResources.message_text);
        }

        public void bindClickListener(final HomeItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Tappable row with a title and optional detail, used for action items such as article links.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView detailView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(IdResources.message_text);
            this.detailView = itemView.findViewById(IdResources.detail_text);
        }

        public void bindClickListener(final HomeItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Tappable record row showing the record text beside an icon chosen from the item's category.
     */
    class IconViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(IdResources.record_text);
            this.iconView = itemView.findViewById(IdResources.record_icon);
        }

        public void bindClickListener(final HomeItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
