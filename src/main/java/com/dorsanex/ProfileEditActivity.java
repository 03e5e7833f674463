/*
 * Creates or edits one profile. The intent extra "pk" carries the profile's key, and -1 (also the
 * value when the extra is missing) means a new profile. onCreate fills the name field and the
 * checkbox from the stored profile. Saving and deleting both write through getDataStore, tell the
 * profile observer that profiles changed and finish with RESULT_OK. Delete is hidden for a new
 * profile and for the only remaining one.
 */
package com.dorsanex;

import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import dialog.AlertDialogBuilder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

public class ProfileEditActivity extends GenericAppCompatActivity
{

	/**
	 * -1 marks a new profile; any other value is the key of the profile being edited.
	 */
	private long profileId;
	private UserProfile profile;
	private EditText nameEdit;
	private CheckBox checkBox;

	@Override
	public boolean onSupportNavigateUp()
	{
		cancelEdit();
		return true;
	}
	
	public void cancelEdit()
	{
        setResult(RESULT_CANCELED);
        finish();
	}
	
	/**
	 * Runs after the menu is inflated in onCreateOptionsMenu, which is when the delete group
	 * exists to be hidden.
	 */
	private void updateDeleteMenu()
	{
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		if (profileId == -1)
		{
			toolbar.getMenu().setGroupVisible(IdResources.delete_group, false);
		}
		else
		{
			CalendarModel calendar = getDataStore();
			boolean hasMultipleProfiles = calendar.hasMultipleProfiles(calendar.getProfile(profileId).getPrimaryKey());
			if (!hasMultipleProfiles)
			{
				// this profile is the last one available. hide the delete menu item.
				toolbar.getMenu().setGroupVisible(IdResources.delete_group, false);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuResources.profile_edit, menu);
		updateDeleteMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == IdResources.delete_item)
		{
			confirmDelete();
		}
		else if (itemId == IdResources.save_item)
		{
			saveProfile();
		}
		// Save and delete start their own flows, and every item is still passed on to the
		// superclass for its result.
		return super.onOptionsItemSelected(item);
	}

	public void confirmDelete()
	{
		String msg = getString(AppStrings.delete_profile_question) + " " + getString(AppStrings.delete_profile_warning);
		
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(AppStrings.delete_button,
                         new DialogInterface.OnClickListener() 
                         {
        						@Override
                                public void onClick(DialogInterface dialog, 
                                                    int id) 
                                {
                                    // Reads the key again from the intent; it is the same value
                                    // onCreate stored in profileId.
                                    long profileId = getIntent().getLongExtra("pk", -1);
                                	getDataStore().deleteProfile(profileId);
                                	getMainApp().getProfileObserver().onProfilesChanged();
        			        		setResult(RESULT_OK);
        			        		finish();
                                }
        					});
        builder.setNegativeButton(AppStrings.cancel_button,
                		new DialogInterface.OnClickListener() 
                		{
                			@Override
                			public void onClick(DialogInterface dialog, int id) 
                			{
                			}
                		});
        builder.show();
	}	
	
	public void saveProfile()
	{
		long profileId = this.getIntent().getLongExtra("pk", -1);
		
		CalendarModel calendar = getDataStore();
		String profileName = nameEdit.getText().toString();
		// A name equal to the default profile label, or empty, is stored as null. onCreate maps a
		// null or empty name back to that label, so the round trip shows the same text.
		if (profileName.equals(getString(AppStrings.default_profile_name)) || profileName.length() == 0)
		{
			profileName = null;
		}
		if (profileId == -1)
		{
			// The checkbox state is saved with the profile for new and existing profiles alike.
			calendar.addProfile(profileName, checkBox.isChecked());
		}
		else
		{
			calendar.updateProfileName(profileId, profileName, checkBox.isChecked());
		}
		
		getMainApp().getProfileObserver().onProfilesChanged();

		// A background sync starts only when the checkbox is set and syncing is enabled in
		// preferences.
		if (checkBox.isChecked())
		{
			// sync the data when the checkbox is set and syncing is enabled
			PreferenceStorage appHelper = new PreferenceStorage(this);
			if (appHelper.isSyncEnabled())
			{
				getMainApp().getSyncManager().syncInBackground();
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(LayoutIds.profile_edit_activity);

		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		nameEdit = (EditText) findViewById(IdResources.profile_name_edit);
		checkBox = (CheckBox) findViewById(IdResources.premium_checkbox);

		profileId = this.getIntent().getLongExtra("pk", -1);
						
		profile = null;
		String profileName;
		if (profileId == -1)
		{
			profileName = null;
			// A blank profile, used only to give the checkbox its initial state.
			profile = new UserProfile();
		}
		else
		{
            CalendarModel calendar = getDataStore();
    		profile = calendar.getProfile(profileId);
			profileName = profile.getProfileName();
			if (profileName == null || profileName.length() == 0)
			{
				profileName = getString(AppStrings.default_profile_name);
			}
			boolean hasMultipleProfiles = calendar.hasMultipleProfiles(profile.getPrimaryKey());
			if (!hasMultipleProfiles)
			{
				// this profile is the last one available. hide the delete menu item.
				toolbar.getMenu().setGroupVisible(IdResources.delete_group, false);
			}
		}
		
		nameEdit.setText(profileName);
		// For a premium profile the checkbox is checked and then hidden, so saving always keeps it
		// checked.
		checkBox.setChecked(profile.isPremium());
		if (profile.isPremium())
		{
			checkBox.setVisibility(View.GONE);
		}
	}
}
