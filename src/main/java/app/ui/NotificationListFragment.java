/*
 * Shows a list of reminder event types and, when one is tapped, opens the reminder screen for that
 * type through the fragment host. onCreateView only inflates the layout. onViewCreated sets up the
 * toolbar, fills the list from an EventTypeAdapter and installs the click handler. Each tap maps
 * the EventType in that row to a newly created reminder fragment and a fixed tag string. No state
 * is kept between taps apart from the adapter and list references.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EventTypeAdapter;
import app.cycle.EventType;
import app.reminder.BmtReminderFragment;
import app.reminder.BreastExamReminderFragment;
import app.reminder.ContraceptivePatchReminderFragment;
import app.reminder.ContraceptivePillFragment;
import app.reminder.DepoProveraReminderFragment;
import app.reminder.IudReminderFragment;
import app.reminder.MenstruationReminderFragment;
import app.reminder.MultivitaminReminderFragment;
import app.reminder.NuvaRingReminderFragment;
import app.reminder.OvulationReminderFragment;
import app.reminder.WeightReminderFragment;

import com.dorsanex.AppStrings;
import com.dorsanex.R;

public class NotificationListFragment extends BaseFragment {

    /**
     * Supplies the rows. The click handler expects every item it returns to be an EventType.
     */
    private EventTypeAdapter adapter;

    private ListView listView;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View parent = view.findViewById(R.id.main_content);
        parent.setBackgroundColor(getResources().getColor(R.color.main_background));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The title is a fixed AppStrings value, because this fragment reads no arguments.
        toolbar.setTitle(AppStrings.NOTIFICATIONS);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = view.findViewById(R.id.list);
        // A divider height of zero removes the lines between rows.
        listView.setDividerHeight(0);

        adapter = new EventTypeAdapter(getContext());
        listView.setAdapter(adapter);

        // Dispatches on the EventType of the tapped row. Each branch builds a new fragment, so
        // repeated taps never reuse an instance, and passes a tag of its own to the host. A type
        // with no branch falls out of the chain and the tap does nothing. An EventType added to
        // the adapter therefore also needs a branch here before tapping it opens anything.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                                    final int position, final long l) {
                // The cast throws ClassCastException if the adapter ever returns something other
                // than an EventType at that position.
                EventType eventType = (EventType) adapterView.getItemAtPosition(position);
                if (eventType == EventType.WEIGHT) {
                    WeightReminderFragment dialogFragment = new WeightReminderFragment();
                    // The tag string is handed to the host along with the fragment. Every reminder
                    // type uses a different string, so screens of different types can be told
                    // apart.
                    getFragmentHost().showFragment(dialogFragment, "WEIGHT_NOTIFICATION_TAG");
                } else if (eventType == EventType.BMT) {
                    BmtReminderFragment dialogFragment = new BmtReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "TEMPERATURE_NOTIFICATION_TAG");
                } else if (eventType == EventType.MULTIVITAMIN_PILL) {
                    MultivitaminReminderFragment dialogFragment =
                            new MultivitaminReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "MULTIVITAMIN_NOTIFICATION_TAG");
                } else if (eventType == EventType.MENSTRUATION) {
                    MenstruationReminderFragment dialogFragment =
                            new MenstruationReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "MENSTRUATION_NOTIFICATION_TAG");
                } else if (eventType == EventType.OVULATION) {
                    OvulationReminderFragment dialogFragment = new OvulationReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "OVULATION_NOTIFICATION_TAG");
                } else if (eventType == EventType.BREAST_SELF_EXAM) {
                    BreastExamReminderFragment dialogFragment =
                            new BreastExamReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "BREAST_EXAM_NOTIFICATION_TAG");
                } else if (eventType == EventType.DEPO_INJECTION) {
                    DepoProveraReminderFragment dialogFragment =
                            new DepoProveraReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "DEPO_PROVERA_NOTIFICATION_TAG");
                } else if (eventType == EventType.NUVARING) {
                    NuvaRingReminderFragment dialogFragment =
                            new NuvaRingReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "NUVARING_NOTIFICATION_TAG");
                } else if (eventType == EventType.CONTRACEPTIVE_PATCH) {
                    // The patch and the pill map to two separate fragment classes with distinct
                    // tags, even though both are contraceptive types.
                    ContraceptivePatchReminderFragment dialogFragment =
                            new ContraceptivePatchReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
                } else if (eventType == EventType.CONTRACEPTIVE_PILL) {
                    ContraceptivePillFragment dialogFragment =
                            new ContraceptivePillFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
                } else if (eventType == EventType.IUD) {
                    IudReminderFragment dialogFragment = new IudReminderFragment();
                    getFragmentHost().showFragment(dialogFragment,
                            "IUD_NOTIFICATION_TAG");
                }
            }
        });
    }

}
