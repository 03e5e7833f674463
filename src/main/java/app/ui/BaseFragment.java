/*
 * Every app fragment extends this class to get shortcuts into the MainApplication singleton and
 * the host activity. It also provides one close routine, one view-finishing step and one set of
 * argument keys for input screens. Many public methods are alternate names that delegate to a
 * single implementation, so a change to that implementation affects every name that points to it.
 * Input fragments store their payload through setInputArguments before they are shown, then read
 * it back through the getters at the end of the file.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import app.cycle2.CalendarModel;
import app.cycle2.DataSyncModule;
import app.format.StatusResolver;
import app.market.DeviceType;

import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.MainApplication;
import com.dorsanex.MainMDActivity;
import com.dorsanex.RefreshNotifier;

/**
 * Base of the app's fragments: the model, the application and the host activity under the names
 * the fragments use, closing (pop this fragment), the last step of view setup, and the arguments
 * of the input fragments. Each group of names shares one body.
 */
public class BaseFragment extends Fragment {

    /**
     * Bundle keys shared by every setter and getter below. Changing one makes previously stored
     * arguments unreadable.
     */
    private static final String ARG_DATA = "data";
    private static final String ARG_TAG = "tag";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    /**
     * Subclasses assign this in onCreateView. finishViewSetup prefers it over getView.
     */
    protected View rootView;
    protected View contentView;
    protected View fragmentView;
    /**
     * Filled in onAttach only when the application is a MainApplication, and left null otherwise.
     * The getters below fetch the model afresh instead of reading this field.
     */
    protected CalendarModel calendarModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check protects the MainApplication cast inside getApp from failing during attach.
        if (context.getApplicationContext() instanceof MainApplication) {
            calendarModel = getCalendarModel();
        }
    }

    // ------------------------------------------------------------------ application and model

    public MainApplication getApp() {
        // requireContext throws IllegalStateException when the fragment is not attached, so none
        // of these getters may be used before onAttach or after onDetach.
        return (MainApplication) requireContext().getApplicationContext();
    }

    /**
     * Alternate name; it returns the same application object as getApp.
     */
    public MainApplication getDataHost() {
        return getApp();
    }

    /** The display values that the calendar views share (icon size, tablet highlight). */
    public MainApplication getCalendarOptions() {
        return getApp();
    }

    /**
     * The model comes from the application on every call, so all the model aliases below return
     * the same shared instance.
     */
    public CalendarModel getCalendarModel() {
        return getApp().getCalendarModel();
    }

    public CalendarModel getDataStore() {
        return getCalendarModel();
    }

    public CalendarModel getDataManager() {
        return getCalendarModel();
    }

    public CalendarModel getModel() {
        return getCalendarModel();
    }

    public CalendarModel getApplicationState() {
        return getCalendarModel();
    }

    public CalendarModel getProfileStore() {
        return getCalendarModel();
    }

    public CalendarModel getAppState() {
        return getCalendarModel();
    }

    /**
     * Also goes through getApp, so it carries the same attached-only precondition.
     */
    public RefreshNotifier getRefresher() {
        return getApp().getRefreshNotifier();
    }

    public RefreshNotifier getDataObserver() {
        return getRefresher();
    }

    public DataSyncModule getCloudSyncer() {
        return getApp().getSyncManager();
    }

    public MainApplication.AuthWait getAuthWait() {
        return getApp().getAuthWait();
    }

    /** The fragment's root view. */
    public View getContentView() {
        // getView is null before onCreateView returns and after the view is destroyed.
        return getView();
    }

    // ------------------------------------------------------------------ host activity

    public MainMDActivity getMainActivity() {
        // The cast fails with ClassCastException when the host is some other activity, so this is
        // only for fragments hosted on the main screen.
        return (MainMDActivity) getActivity();
    }

    public GenericAppCompatActivity getNavigator() {
        return getFragmentHost();
    }

    /** The host that shows a screen on top: the main screen, the settings host or the day screen. */
    public GenericAppCompatActivity getFragmentHost() {
        // A cast to the common host type; a null activity passes the cast and comes back as null.
        return (GenericAppCompatActivity) getActivity();
    }

    public GenericAppCompatActivity getNavigation() {
        return getFragmentHost();
    }

    public MainMDActivity getHomeActivity() {
        return getMainActivity();
    }

    public AppCompatActivity getBaseActivity() {
        return (AppCompatActivity) getActivity();
    }

    public AppCompatActivity getHostActivity() {
        return getBaseActivity();
    }

    public AppCompatActivity getAppCompatActivity() {
        return getBaseActivity();
    }

    public AppCompatActivity getAppActivity() {
        return getBaseActivity();
    }

    public AppCompatActivity getCompatActivity() {
        return getBaseActivity();
    }

    public AppCompatActivity getToolbarHost() {
        return getBaseActivity();
    }

    // ------------------------------------------------------------------ closing

    /**
     * Pops this fragment off the back stack. A fragment that is the whole content of its own
     * screen (nothing to pop) closes that screen; the main screen is never closed this way.
     */
    public void close() {
        // Nothing can be closed once the fragment is detached or not yet added, so the call does
        // nothing then.
        Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        // The keyboard is hidden first, while the focused view still has a window token.
        hideKeyboard();
        FragmentManager manager = getParentFragmentManager();
        // With an entry on the back stack, only this fragment is popped and the activity stays
        // open.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (!(activity instanceof MainMDActivity)) {
            activity.finish();
        }
    }

    public void closeFragment() {
        close();
    }

    public void finishEditing() {
        close();
    }

    public void navigateBack() {
        close();
    }

    public void closeScreen() {
        close();
    }

    public void returnToSettings() {
        close();
    }

    public void dismissEditor() {
        close();
    }

    /**
     * Unlike the other closing names, this one only hides the keyboard and leaves the fragment in
     * place.
     */
    public void prepareToClose() {
        hideKeyboard();
    }

    public void onToolbarAction() {
        close();
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Falls back to the fragment's own view when nothing has focus, so there is still a window
        // token to hide the keyboard with.
        View view = activity.getCurrentFocus();
        if (view == null && getView() != null) {
            view = getView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without both a service and a view there is nothing to hide, so the call ends quietly.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ view setup

    /**
     * Last step of onViewCreated: the screen takes the background of the chosen skin.
     */
    public void finishViewSetup() {
        // rootView is preferred because some subclasses assign it before getView is available.
        View view = rootView != null ? rootView : getView();
        if (view != null && getContext() != null) {
            // The background color comes from the current skin each time it is called, so calling
            // again after a skin change repaints the view.
            view.setBackgroundColor(getCalendarModel().getSkin().getBackgroundColor(getContext()));
        }
    }

    public void setupLayout() {
        finishViewSetup();
    }

    public void afterViewsBound() {
        finishViewSetup();
    }

    public void initializeView() {
        finishViewSetup();
    }

    public void refreshContent() {
        finishViewSetup();
    }

    // ------------------------------------------------------------------ state questions

    /** The numbered steps of the intro are for a paid plan. */
    public boolean shouldShowSteps() {
        // Returns the model's premium flag unchanged.
        return getCalendarModel().hasPremium();
    }

    /** Google sign-in needs Google Play services, which only the Play edition has. */
    public boolean isSignInSupported() {
        // Compares the edition resolved from the app's resources with the Play edition.
        return StatusResolver.getStatusFromResource(requireContext()) == DeviceType.GOOGLE_PLAY;
    }

    /** Whoever just set the passcode is signed in: the lock does not ask for it at once. */
    public void notifyPasswordChanged() {
        // Calls the tracker's lock method through the application; the getApp precondition
        // applies.
        getApp().getTracker().lock();
    }

    // ------------------------------------------------------------------ input arguments

    private void setInputArguments(Serializable data, String title, String text, String tag) {
        // An existing bundle is reused, so keys other than these four survive. Each call
        // overwrites all four keys, and passes null for any key it does not use.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putString(ARG_TAG, tag);
        setArguments(args);
    }

    /**
     * Payload-style inputs store data and tag, and clear title and text.
     */
    public void setupDateInput(Serializable state, String tag) {
        setInputArguments(state, null, null, tag);
    }

    public void setupNumberInput(Serializable row, String tag) {
        setInputArguments(row, null, null, tag);
    }

    public void setupValueInput(Serializable row, String tag) {
        setInputArguments(row, null, null, tag);
    }

    public void showDecimalInput(Serializable row, String tag) {
        setInputArguments(row, null, null, tag);
    }

    public void setupDecimalTimeInput(Serializable record, String tag) {
        setInputArguments(record, null, null, tag);
    }

    public void setupTimeInput(Serializable config, String tag) {
        setInputArguments(config, null, null, tag);
    }

    public void showForecastSettings(Serializable stats, String tag) {
        setInputArguments(stats, null, null, tag);
    }

    public void setValueInfo(Serializable row, String tag) {
        setupValueInput(row, tag);
    }

    public void setDateInfo(Serializable state, String tag) {
        setupDateInput(state, tag);
    }

    public void setTimeInfo(Serializable config, String tag) {
        setupTimeInput(config, tag);
    }

    public void setTextValue(String title, String text, String tag) {
        setupMessageInput(title, text, tag);
    }

    /**
     * Text-style inputs store title and text and clear the data key, so a leftover payload from an
     * earlier setup is removed.
     */
    public void setupTextInput(String title, String text, String tag) {
        setInputArguments(null, title, text, tag);
    }

    public void setupMessageInput(String title, String text, String tag) {
        setInputArguments(null, title, text, tag);
    }

    /**
     * Returns null when no arguments were set or the data key is absent. Callers that cast the
     * result must set it first.
     */
    public Serializable getDataArgument() {
        return getArguments() != null ? getArguments().getSerializable(ARG_DATA) : null;
    }

    public Serializable getInputData() {
        return getDataArgument();
    }

    public Serializable getTimeConfigArg() {
        return getDataArgument();
    }

    /**
     * Returns the tag that was passed in setup, or null if none was set.
     */
    public String getTagArgument() {
        return getArguments() != null ? getArguments().getString(ARG_TAG) : null;
    }

    public String getKeyArg() {
        return getTagArgument();
    }

    public String getRequestKey() {
        return getTagArgument();
    }

    /**
     * Returns null unless the fragment was set up with one of the text-style setups.
     */
    public String getTitleArg() {
        return getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
    }

    public String getInitialTextArg() {
        return getArguments() != null ? getArguments().getString(ARG_TEXT) : null;
    }
}
