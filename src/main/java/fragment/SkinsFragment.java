/*
 * Shows the skins in a three-column grid fed by CycleAdapter and turns a tap into a skin choice.
 * selectSkin ignores entries that are not selectable and sends unavailable ones to the activity's
 * premium offer. Otherwise it stores the skin in the CalendarModel before anything applies it: the
 * host itself, or, under SettingsHostActivity, the screen that receives the OK result. The adapter
 * is only created in onViewCreated, so taps can reach selectSkin only after that.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CycleAdapter;
import app.cycle.Skin;
import app.cycle2.CalendarModel;
import app.ui.BaseFragment;
import com.dorsanex.AppStrings;
import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.SettingsHostActivity;

/**
 * Skins screen (NotificationAction.NEW_SKINS): the skins in a grid; picking one stores it and the
 * app is themed again. A skin not available to the user (free edition without premium) opens the
 * premium offer instead.
 */
public class SkinsFragment extends BaseFragment {
    /**
     * Created in onViewCreated. It also tells selectSkin which Skin sits at a grid position.
     */
    private CycleAdapter adapter;

    private void selectSkin(int position) {
        Skin skin = adapter.getMode(position);
        // A non-selectable entry does nothing at all, not even open the premium offer.
        if (!skin.isSelectable()) {
            return;
        }
        GenericAppCompatActivity activity = (GenericAppCompatActivity) getActivity();
        CalendarModel model = getCalendarModel();
        if (!model.isSkinAvailable(skin)) {
            activity.openPremiumOffer();
            return;
        }
        // The skin is stored before it is applied or the screen finishes, so whoever applies it
        // reads the new skin from the model.
        model.setSkin(skin);
        if (activity instanceof SettingsHostActivity) {
            // Started by the main screen for a result (request 1002): it applies the skin.
            activity.setResult(android.app.Activity.RESULT_OK);
            activity.finish();
        } else {
            // Any other host re-themes itself at once.
            activity.applySkin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.skins_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.skins);
        // The host must be a GenericAppCompatActivity. It takes the toolbar as its action bar with
        // Up navigation on.
        GenericAppCompatActivity activity = (GenericAppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView grid = (RecyclerView) view.findViewById(IdResources.skinsGrid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new CycleAdapter(getContext());
        adapter.setItemListener(new CycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                selectSkin(position);
            }
        });
        grid.setAdapter(adapter);
    }
}
