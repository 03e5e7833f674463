/*
 * Google Fit settings screen with a connect switch, a profile switch and an import button. On
 * every resume, updateSwitches reads the stored preference, the Fit permissions of the last
 * signed-in account and the profile flag, so the switches always show stored state. A tap on the
 * connect switch goes to connect, which either starts the Google permission request or writes the
 * preference directly. A tap on the profile switch saves the profile, syncs that one field and
 * notifies observers. fitnessOptions is rebuilt on each call, and requests and checks only agree
 * because every call builds the same options.
 */
package app.ui;

import app.cycle.UserProfile;
import app.data.PreferenceStorage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

/**
 * Google Fit screen: connects to Google Fit (asks for the Fit weight permission with request 12345;
 * the host stores the answer with PreferenceStorage.setGoogleFit), switches the writing of the
 * active profile's weights to Fit (UserProfile.setGoogleFitActive), and opens the import.
 */
public class GoogleFitFragment extends BaseFragment {

    private SwitchCompat connectSwitch;
    private SwitchCompat profileSwitch;

    /**
     * Both calls add the weight type and differ only in the access argument. The same options
     * serve the permission request and the permission checks, so a change here applies to both.
     */
    private static FitnessOptions fitnessOptions() {
        return FitnessOptions.builder()
            .addDataType(DataType.TYPE_WEIGHT, 0)
            .addDataType(DataType.TYPE_WEIGHT, 1)
            .build();
    }

    /** Connected while the preference is on and the account holds the Fit permission. */
    private void updateSwitches() {
        // Both conditions are required: the preference can stay on while the account lacks the
        // permission, and the permission can be held while the preference is off.
        boolean connected = new PreferenceStorage(getContext()).isGoogleFit()
            && GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getContext()), fitnessOptions());
        connectSwitch.setChecked(connected);
        // The profile switch reads the active profile's own flag, which does not depend on the
        // connection state.
        profileSwitch.setChecked(getDataStore().getProfile().isGoogleFitActive());
    }

    /** The switches act on taps only, so that showing the stored state changes nothing. */
    private void connect(boolean connect) {
        // The account is taken with the same options, so the permission check below refers to
        // exactly those scopes.
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions());
        // Switching off, or switching on while the permission is already held, only writes the
        // preference. Switching on without the permission leaves the preference untouched here,
        // and the switch is corrected by onResume once the host has stored the answer.
        if (connect && !GoogleSignIn.hasPermissions(account, fitnessOptions())) {
            GoogleSignIn.requestPermissions(getActivity(), 12345, account, fitnessOptions());
        } else {
            new PreferenceStorage(getContext()).setGoogleFit(connect);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.google_fit, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.googleFit);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        connectSwitch = (SwitchCompat) view.findViewById(IdResources.googleFitSwitch);
        profileSwitch = (SwitchCompat) view.findViewById(IdResources.googleFitProfileSwitch);
        // By the time onClick runs, isChecked already reports the position the tap moved the
        // switch to.
        connectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect(connectSwitch.isChecked());
            }
        });
        profileSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile profile = getDataStore().getProfile();
                profile.setGoogleFitActive(profileSwitch.isChecked());
                getDataStore().saveProfile(profile);
                // Only the googleFitActive field is passed to the sync, not the whole profile.
                getDataStore().syncProfileFields(profile, new String[]{"googleFitActive"});
                getDataObserver().notifyDataChanged();
            }
        });
        view.findViewById(IdResources.googleFitImportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host places the import screen; this fragment keeps no reference to it.
                getFragmentHost().showFragment(new GoogleFitImportFragment(), "GOOGLE_FIT_IMPORT_TAG");
            }
        });
    }

    /** Runs after the connection request's answer too (the host stores it before resuming). */
    @Override
    public void onResume() {
        super.onResume();
        updateSwitches();
    }
}
