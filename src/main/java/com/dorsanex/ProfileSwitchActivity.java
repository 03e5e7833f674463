/*
 * Lets the user pick the active profile and manage document shares with other accounts from one
 * screen. onCreate sends list clicks to switchProfile and long presses to a context menu whose
 * remove, revoke and permission actions each ask for confirmation first. The activity hands itself
 * to the list view as its StatusListener, so the view's switches and share form reach setEnabled,
 * setVisible and showMessage. Each server call runs in an AsyncTask: a progress dialog is shown,
 * NetAccountApi is called on the background thread with the session id from PreferenceStorage, and
 * on the main thread the result is shown as an alert, a reload or a redraw. The stored share-list
 * flag, read in refreshSharing, decides whether the lists come from the server or the view only
 * redraws what it already holds.
 */
package com.dorsanex;

import app.cycle.MemberLevel;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.data.PreferenceStorage;
import app.data.model.Invitation;
import app.data.model.NetAccountApi;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.StatusListener;
import app.resources.DayStateChecks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.dorsanex.view.ProfileSwitchListView;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialogBuilder;

/**
 * Keeps the two share lists and the allowed flag between a background load and its display;
 * loadShareLists replaces them as a whole rather than changing their contents.
 */
public class ProfileSwitchActivity extends GenericAppCompatActivity implements StatusListener
{
	private ProgressBar progressBar;
	private ProfileSwitchListView listView;
	/**
	 * Own shares as last fetched by loadShareLists, handed to the view only after a load that did
	 * not fail.
	 */
	private List<Invitation> shareList;
	/**
	 * Shares received from other accounts; promptRemoval scans this list for an entry to offer for
	 * removal.
	 */
	private List<Invitation> sharedDocList;
	/**
	 * The server's answer to getAllowShareInvitations, passed to the view with setAllowed after a
	 * good load.
	 */
	private boolean allowed = false;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_profile_switch);

		final Toolbar toolbar = findViewById(IdResources.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		// The up arrow leads to onSupportNavigateUp, which only finishes the activity.
		actionBar.setDisplayHomeAsUpEnabled(true);

		this.progressBar = (ProgressBar) this.findViewById(IdResources.progress_bar);

		this.listView = (ProfileSwitchListView) this.findViewById(IdResources.profile_switch_list);
		final ListView realListView = this.listView.getListView();
		// The menu is registered on the inner ListView, so long presses and showContextMenu calls
		// on its rows reach onCreateContextMenu with AdapterContextMenuInfo.
		this.registerForContextMenu(realListView);
		
		realListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Any id other than -1 is passed straight to switchProfile and becomes the data
				// store's profile id.
				if (id != -1)
				{
					ProfileSwitchActivity.this.switchProfile(id);
				}
				else
					view.showContextMenu(); // items without an id open their context menu
			}
		});

		// Both lists start empty, so the fields are never null before the first successful load
		// replaces them.
		this.shareList = new ArrayList<Invitation>();
		this.sharedDocList = new ArrayList<Invitation>();
		this.listView.setProfileSwitchListener(this);
		refreshSharing();
	}

	/**
	 * Chooses between a server load and a local redraw: loadShareLists starts only when the stored
	 * flag is on and the account is active, otherwise the view redraws from the lists and error it
	 * already holds. Callers store the flag first and then call this, so the value read here is
	 * the new one.
	 */
	private void refreshSharing()
	{
		Settings2 settings = getDataStore().getSettings();
		PreferenceStorage pref = new PreferenceStorage(this);
		
		boolean refreshFlag = pref.isShareListEnabled();
		
		if (refreshFlag && settings.isAccountActive())
		{
			loadShareLists();
		}
		else
		{
			this.listView.refreshList();
		}
	}

	@Override
	public void showMessage(String title, String email)
	{
		// The list's share form passes its name field first and the e-mail field (the one it
		// validates) second; shareWith takes the e-mail first and the profile name second.
		shareWith(email, title);
	}

	/**
	 * Handles the view's sharing switch. Turning it on without an active account shows an alert,
	 * stores the flag off and redraws. Turning it on with an active account stores the flag, sends
	 * the allow setting to the server and starts a load, and updateSyncSetting starts another load
	 * when its call succeeds. Turning it off changes nothing yet: the stop-sharing prompt decides
	 * what happens to the flag.
	 */
	@Override
	public void setEnabled(boolean status)
	{
		Settings2 settings = getDataStore().getSettings();
		PreferenceStorage pref = new PreferenceStorage(this);
		if (status == true && settings.isAccountActive() != true)
		{
			// message
			AppUtils.showAlert(this, null, getString(AppStrings.account_required));
			pref.setShareListEnabled(false);
			refreshSharing();
		}
		else
		{
			if(status == true)
			{
				pref.setShareListEnabled(status);
				updateSyncSetting(true);
				
				refreshSharing();
				
				// This reads what the view holds right now: isAllowed() is the view's hasError(),
				// the error of an earlier load. The loads started just above finish later on the
				// main thread and clear it when they succeed.
				// This local also hides the field of the same name.
				boolean allowed = this.listView.isAllowed();
		
				// While the view still shows an error, the flag just stored is switched back off
				// and the list is redrawn without a server load.
				if (allowed == true)
				{
					pref.setShareListEnabled(false);
					refreshSharing();
				}
			}
			else
			{
				if (status == false)
				{
					showSyncPrompt();
				}
			}
		}
	}

	/**
	 * Sends the view's visibility toggle to the server's allow-invitations setting; the stored
	 * flag is left as it is, and the lists reload on success.
	 */
	@Override
	public void setVisible(boolean status)
	{
		updateSyncSetting(status);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		this.finish();
		return true;
	}

	/**
	 * Shows an alert for the exception with no message arguments.
	 */
	private void showError(final Exception exception, final boolean showMessage)
	{
		ProfileSwitchActivity.this.showErrorDetails(exception, showMessage, null);
	}

	/**
	 * Only the exact UnknownHostException class is mapped to a server exception with the
	 * CHECK_INTERNET key; subclasses and exceptions that callers already mapped pass through
	 * unchanged. The message is then turned into alert text by ServerError with details as
	 * arguments, and with showMessage false nothing is shown.
	 */
	private void showErrorDetails(final Exception exception, final boolean showMessage, String[] details)
	{
		Exception error = exception;
		if (error.getClass().equals(UnknownHostException.class))
		{
			error = new PaaNetAccountServerException("CHECK_INTERNET");
		}

		if (showMessage)
		{
			// message
			AppUtils.showAlert(this, null, ServerError.getMessageWithArgs(this, error.getMessage(), details));
		}
	}

	/**
	 * Ends one share entry on the server, lets the sync service deal with it locally, and reloads
	 * the lists on success. An exception from the server call or from the sync service is kept and
	 * reported in onPostExecute.
	 */
	private void removeProfile(final Invitation invitation)
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			// The field initializer runs when the task object is built, so the dialog appears on
			// the calling main thread before execute; onPostExecute cancels it on both outcomes.
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);

			private Exception error;

			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					// an ended share's entry goes when it is answered again: own shares by revoking,
					// received ones by rejecting
					if (invitation.isReviewed())
						NetAccountApi.getInstance().revokeSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), "W", invitation.getEmail());
					else
						NetAccountApi.getInstance().rejectSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), invitation.getDocumentKey());
					
					// When handleRemoval returns false, trySync is requested; when it returns
					// true, no further sync is requested here.
					if(!ProfileSwitchActivity.this.getMainApp().getSyncService().handleRemoval(invitation))
					{
						ProfileSwitchActivity.this.getMainApp().getSyncService().trySync();
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					// An exception while cancelling is printed and ignored so that the result
					// below is still handled.
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (this.error != null)
				{
					Exception exception = error;
					// After this mapping the exception is a server exception, so showErrorDetails
					// leaves it as it is.
					if (error.getClass().equals(UnknownHostException.class))
					{
						exception = new PaaNetAccountServerException("CHECK_INTERNET");
					}
					showError(exception, true);
				}
				else
				{
					// message
					AppUtils.showAlert(ProfileSwitchActivity.this, null, getString(AppStrings.profile_removed));
					// The lists are reloaded directly, without the flag check that refreshSharing
					// makes.
					loadShareLists();
				}

			}
		};
		task.execute();
	}

	/**
	 * Maps the long-pressed row to its Invitation and, for item ids 1001, 1002 and 1003, asks
	 * before calling removeProfile, revokeShare or changePermission. onCreateContextMenu adds
	 * these ids only for Invitation rows, which is what makes the cast below hold. The cancel item
	 * with id 3 and any other id fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		if (info != null)
		{
			final ListView realListView = this.listView.getListView();
			// invite is final so the dialog listeners can use it after this method has returned.
			final Invitation invite = (Invitation) realListView.getAdapter().getItem(info.position);
	
			if (aItem.getItemId() == 1001)
			{
				//remove
				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				builder.setTitle(getString(AppStrings.remove_profile_question));
				builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						ProfileSwitchActivity.this.removeProfile(invite);
					}
				});
				
				builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				builder.show();
	
				return true;
			}
			else if (aItem.getItemId() == 1002)
			{
				String invitee = invite.getEmail();
				// getTitle() must not be null. An empty name shows only the email; otherwise the
				// text is the name, a line break, then the email.
				if (!invite.getTitle().isEmpty())
				{
					String name = invite.getTitle();
					invitee = name.concat(System.getProperty("line.separator")).concat(invitee);
				}
				
				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				// The message is the text built above; for a title T and an email e it reads T, a
				// line break, then e.
				builder.setTitle(getString(AppStrings.revoke_share).concat(":"));
				builder.setMessage(invitee);
				builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						ProfileSwitchActivity.this.revokeShare(invite);
					}
				});
				
				builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				
				builder.show();
	
				return true;
			}
			else if (aItem.getItemId() == 1003)
			{
				// Same text as for revoking: the name line comes first only when the title is not
				// empty.
				String invitee = invite.getEmail();
				if (!invite.getTitle().isEmpty())
				{
					String name = invite.getTitle();
					invitee = name.concat(System.getProperty("line.separator")).concat(invitee);
				}
				
				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				builder.setTitle(getString(AppStrings.change_permission_question));
				builder.setMessage(invitee);
				builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						ProfileSwitchActivity.this.changePermission(invite);
					}
				});
				
				builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				
				builder.show();
	
				return true;
			}
		}
		
		// Reached when there is no menu info or the id matches none of the three actions.
		return super.onContextItemSelected(aItem);
	}

	/**
	 * A received share's permission is switched by its document key (accepted is rejected, open is
	 * accepted), and a sync is requested after a successful call.
	 */
	private void changePermission(final Invitation invite)
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);
			
			private Exception error;

			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					if (invite.isAccepted())
						NetAccountApi.getInstance().rejectSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), invite.getDocumentKey());
					else
						NetAccountApi.getInstance().acceptSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), invite.getDocumentKey());
					
					// trySync runs inside the same try, so an exception from it is reported like a
					// failed server call.
					getMainApp().getSyncService().trySync();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (this.error != null)
				{
					Exception exception = error;
					if (error.getClass().equals(UnknownHostException.class))
					{
						exception = new PaaNetAccountServerException("CHECK_INTERNET");
					}
					showError(exception, true);
				}
				else
				{
					// message
					AppUtils.showAlert(ProfileSwitchActivity.this, null, getString(AppStrings.permission_changed));
					loadShareLists();
				}
			}
		};
		task.execute();
	}

	/**
	 * The own share is revoked by the invitee's email, and the lists are reloaded on success.
	 */
	private void revokeShare(final Invitation invite)
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);
			
			private Exception error;
			
			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					NetAccountApi.getInstance().revokeSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), "W", invite.getEmail());
					
					// As in changePermission, a failing trySync counts as an error even after the
					// revoke itself went through.
					ProfileSwitchActivity.this.getMainApp().getSyncService().trySync();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (this.error != null)
				{
					Exception exception = error;
					if (error.getClass().equals(UnknownHostException.class))
					{
						exception = new PaaNetAccountServerException("CHECK_INTERNET");
					}
					showError(exception, true);
				}
				else
				{
					// message
					AppUtils.showAlert(ProfileSwitchActivity.this, null, getString(AppStrings.share_revoked));
					loadShareLists();
				}
			}
		};
		task.execute();
	}

	/**
	 * Sends one share request for the given e-mail text and profile name. The view's form is reset
	 * on both outcomes; only on success is the keyboard hidden and the lists reloaded.
	 */
	private void shareWith(final String emails, final String profileName)
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);
			
			private Exception error;

			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					NetAccountApi.getInstance().shareDocument(ProfileSwitchActivity.this, pref.getSessionId(), "W", emails, profileName);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (this.error != null)
				{
					ProfileSwitchActivity.this.listView.resetList();
					Exception exception = error;
					if (error.getClass().equals(UnknownHostException.class))
					{
						exception = new PaaNetAccountServerException("CHECK_INTERNET");
					}

					// The profile name is the only argument, so ServerError can put it into the
					// error text.
					String[] details = new String[1];
					details[0] = profileName;
					showErrorDetails(exception, true, details);
				}
				else
				{
					// message
					AppUtils.showAlert(ProfileSwitchActivity.this, null, getString(AppStrings.profile_shared));
					ProfileSwitchActivity.this.hideKeyboard();
					ProfileSwitchActivity.this.listView.resetList();
					loadShareLists();
				}
			}
		};
		task.execute();
	}

	/**
	 * Stops all sharing: every own share is revoked, every received share is rejected, invitations
	 * are switched off on the server and a sync is requested. The steps run in order and stop at
	 * the first exception, so a failure partway through can leave some shares ended and others
	 * not. On both outcomes the flag is stored off and the view redraws, and an error is also
	 * shown as an alert.
	 */
	private void syncShares()
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);
			
			private Exception error;

			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					NetAccountApi api = NetAccountApi.getInstance();
					// Both lists are fetched fresh here rather than taken from the fields, so the
					// work does not depend on an earlier load.
					List<Invitation> ownShares = api.listOwnedDocumentShares(ProfileSwitchActivity.this, pref.getSessionId(), "W");
					List<Invitation> sharedlist = api.listSharedDocuments(ProfileSwitchActivity.this, pref.getSessionId(), "W");
					
					for (Invitation cursor : ownShares)
					{
						api.revokeSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), "W", cursor.getEmail());
					}
					
					// a received share still open or accepted is left; an ended one is rejected
					// again, which drops its entry
					for (Invitation cursor : sharedlist)
					{
						if(DayStateChecks.canChangePermission(cursor) == true)
						{
							api.rejectSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), cursor.getDocumentKey());
						}
						else
						{
							api.rejectSharedDocument(ProfileSwitchActivity.this, pref.getSessionId(), cursor.getDocumentKey());
						}
					}
					
					// Invitations are switched off only after every share has been handled.
					api.setAllowShareInvitations(ProfileSwitchActivity.this, pref.getSessionId(), false);
					
					ProfileSwitchActivity.this.getMainApp().getSyncService().trySync();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (this.error != null)
				{
					Exception exception = error;
					if (error.getClass().equals(UnknownHostException.class))
					{
						exception = new PaaNetAccountServerException("CHECK_INTERNET");
					}
					
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					// With the flag off, refreshSharing only redraws and starts no server load.
					pref.setShareListEnabled(false);
					refreshSharing();
					
					showError(exception, true);
				}
				else
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					pref.setShareListEnabled(false);
					refreshSharing();
				}
			}
		};
		task.execute();
	}
	
	/**
	 * After a good load, offers removal of at most one received share, the first one that
	 * DayStateChecks.canRemove accepts, and only while the removal prompt preference is on. An
	 * empty list or a disabled preference shows nothing.
	 */
	private void promptRemoval()
	{
		PreferenceStorage pref = new PreferenceStorage(this);

		if (this.sharedDocList.size() > 0 && pref.isRemovalPromptEnabled())
		{
			for (Invitation item : this.sharedDocList)
			{
				if (DayStateChecks.canRemove(item))
				{
					confirmDelete(item);
					break;
				}
			}
		}
	}
	
	/**
	 * With an inactive account both lists become empty, but getAllowShareInvitations is still asked. The
	 * fields are written on the background thread and reach the view only on success.
	 */
	private void loadShareLists()
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);

			private Exception error;

			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					Settings2 settings = ProfileSwitchActivity.this.getDataStore().getSettings();
					
					NetAccountApi api = NetAccountApi.getInstance();
					
					if(settings.isAccountActive()==true)
					{
						// If the second call throws, shareList is already replaced and
						// sharedDocList is not, but the error path then never hands either list to
						// the view.
						ProfileSwitchActivity.this.shareList = api.listOwnedDocumentShares(ProfileSwitchActivity.this, pref.getSessionId(), "W");
						ProfileSwitchActivity.this.sharedDocList = api.listSharedDocuments(ProfileSwitchActivity.this, pref.getSessionId(), "W");
					}
					else
					{
						ProfileSwitchActivity.this.shareList = new ArrayList<Invitation>();
						ProfileSwitchActivity.this.sharedDocList = new ArrayList<Invitation>();
					}
					
					// Asked even for an inactive account; an exception here sends the task to the
					// error path although both lists were already set.
					ProfileSwitchActivity.this.allowed = api.getAllowShareInvitations(ProfileSwitchActivity.this, pref.getSessionId());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// On a membership error, a sync is requested from the background thread before
					// onPostExecute handles the error.
					if(ServerError.isMembershipError(e.getMessage()) == true)
					{
						ProfileSwitchActivity.this.getMainApp().getSyncService().trySync();
					}
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (this.error != null)
				{
					Exception exception = error;
					// Unknown host or ConnectException: the flag is stored off, and the view gets
					// a CHECK_INTERNET exception to show in place of the lists.
					if (error.getClass().equals(UnknownHostException.class)
							|| error.getClass().equals(ConnectException.class))
					{
						exception = new PaaNetAccountServerException("CHECK_INTERNET");
						PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
						pref.setShareListEnabled(false);

						ProfileSwitchActivity.this.listView.setException(exception);
						ProfileSwitchActivity.this.listView.refreshList();
					}
					else if(ServerError.isAuthError(error.getMessage()) == true)
					{
						PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
						pref.setShareListEnabled(false);
						
						ProfileSwitchActivity.this.listView.setException(exception);
						ProfileSwitchActivity.this.listView.refreshList();
					}
					else if(ServerError.isMembershipError(error.getMessage()) == true)
					{
						PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
						pref.setShareListEnabled(false);
						
						Settings2 settings = ProfileSwitchActivity.this.getDataStore().getSettings();
						settings.setCloudSync(false);
						settings.setSharingEnabled(false);
						ProfileSwitchActivity.this.getDataStore().saveSettings(settings, false);
						
						ProfileSwitchActivity.this.listView.refreshList();
					}
					else
					{
						// Any other error leaves the flag and the view as they were and only shows
						// an alert.
						showError(exception, true);
					}
				}
				else
				{
					// The error is cleared first so that a later setEnabled no longer sees an
					// earlier failure; the allowed flag and both lists are handed over before
					// refreshList draws them.
					ProfileSwitchActivity.this.listView.setException(null);
					ProfileSwitchActivity.this.listView.setAllowed(allowed);
					ProfileSwitchActivity.this.listView.setShareList(shareList);
					ProfileSwitchActivity.this.listView.setSharedDocList(sharedDocList);
					ProfileSwitchActivity.this.listView.refreshList();
					// promptRemoval runs last so its dialog opens over the list that has just been
					// drawn.
					promptRemoval();
				}
			}
		};
		task.execute();
	}

	/**
	 * Sends the allow-invitations setting to the server and reloads the lists on success; after a
	 * failure no reload follows and the view keeps its current state.
	 */
	private void updateSyncSetting(final boolean enabled)
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, "",
					ProfileSwitchActivity.this.getString(AppStrings.please_wait), true);
			
			private Exception error;
			
			@Override
			protected Void doInBackground(final Void... args)
			{
				try
				{
					PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
					NetAccountApi.getInstance().setAllowShareInvitations(ProfileSwitchActivity.this, pref.getSessionId(), enabled);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (this.error != null)
				{
					Exception exception = error;
					// network, account and membership errors are not reported here
					if (!error.getClass().equals(UnknownHostException.class) && !error.getClass().equals(ConnectException.class)
							&& !ServerError.isAuthError(error.getMessage())
							&& !ServerError.isMembershipError(error.getMessage()))
					{
						showError(exception, true);
					}
				}
				else
				{
					loadShareLists();
				}
			}
		};
		task.execute();
	}

	/**
	 * Builds the long-press menu only for Invitation rows: a bold header with a heading string,
	 * the title on its own line when it is not empty, and the email, followed by the actions that
	 * DayStateChecks allows and a cancel item. Rows that are not Invitations get no items, so
	 * their menu stays empty.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		boolean isInvitation = false;

		if (info != null)
		{
			Object item = this.listView.getListView().getAdapter().getItem(info.position);
			// This is an exact class check, so a subclass of Invitation would get no menu.
			isInvitation = item.getClass().equals(Invitation.class);			
		}

		if (isInvitation)
		{
			Invitation item = (Invitation) this.listView.getListView().getAdapter().getItem(info.position);
			
			// Items not marked received can offer remove and revoke. Received items can only offer
			// a permission change. Each option appears only when the DayStateChecks test allows
			// it.
			// own shares are listed as reviewed (listOwnedDocumentShares), received ones not
			if (item.isReviewed())
			{
				String invitee = getString(AppStrings.sent_share_header);
				if (!item.getTitle().isEmpty())
				{
					invitee = invitee.concat(System.getProperty("line.separator")).concat(item.getTitle());
				}

				invitee = invitee.concat(System.getProperty("line.separator")).concat(item.getEmail());
	
				TextView textView = new TextView(this);
				textView.setText(invitee);
				textView.setTextColor(getResources().getColor(android.R.color.black));
				// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 15 sp; the padding values
				// are pixels.
				textView.setTextSize(2, 15.0F);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setMaxLines(4);
				textView.setPadding(24, 18, 24, 6);
	
				menu.setHeaderView(textView);
				
				if(DayStateChecks.canRemove(item) == true)
					menu.add(0, 1001, 1, AppStrings.remove_profile);
				
				if(DayStateChecks.canRevoke(item) == true)
					menu.add(0, 1002, 2, AppStrings.revoke_share);
				
				// Id 3 is not matched in onContextItemSelected, so choosing it only closes the
				// menu.
				menu.add(0, 3, 2, AppStrings.cancel);
			}
			else
			{
				String invitee = getString(AppStrings.received_share_header);
				if (!item.getTitle().isEmpty())
				{
					invitee = invitee.concat(System.getProperty("line.separator")).concat(item.getTitle());
				}

				invitee = invitee.concat(System.getProperty("line.separator")).concat(item.getEmail());
	
				TextView textView = new TextView(this);
				textView.setText(invitee);
				textView.setTextColor(getResources().getColor(android.R.color.black));
				textView.setTextSize(2, 15.0F);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setMaxLines(5);
				textView.setPadding(24, 18, 24, 6);
	
				menu.setHeaderView(textView);
	
				// When the check fails, only the cancel item remains under the header.
				if(DayStateChecks.canChangePermission(item) == true)
					menu.add(0, 1003, 1, AppStrings.change_permission);
				
				menu.add(0, 3, 2, AppStrings.cancel);
			}
		}
	}

	/**
	 * Same confirmation as the remove menu item, but the message shows only the email. If the user
	 * answers No, nothing changes, so promptRemoval offers the entry again after the next
	 * successful load.
	 */
	private void confirmDelete(final Invitation invite)
	{
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(getString(AppStrings.remove_profile_question));
		builder.setMessage(invite.getEmail());
		builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				removeProfile(invite);
			}
		});
		
		builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		builder.show();
	}

	/**
	 * Asks whether to stop sharing once the switch is turned off. The dialog cannot be cancelled,
	 * so one of the two buttons always runs: Yes ends all shares through syncShares, and No stores
	 * the flag on again so refreshSharing loads the lists as before.
	 */
	private void showSyncPrompt()
	{
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		
		String infoMsg = getString(AppStrings.stop_sharing_title);
		
		TextView textView = new TextView(this);
		textView.setText(infoMsg);
		textView.setTextColor(getResources().getColor(android.R.color.black));
		textView.setTextSize(2, 18.0F);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setMaxLines(4);
		textView.setPadding(24, 18, 24, 6);

		builder.setCustomTitle(textView);
		
		builder.setMessageResource(AppStrings.stop_sharing_message);
		builder.setCancelable(false);
		builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				syncShares();
			}
		});
		
		builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
				pref.setShareListEnabled(true);
				refreshSharing();
			}
		});
		
		builder.show();
	}

	/**
	 * Makes the given id the current profile, aligns a shared profile's forecast level with the
	 * Plus setting, and then on the main thread refreshes the app's profile, reschedules reminders
	 * if they are on and closes the activity.
	 */
	private void switchProfile(final long index)
	{
		AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>()
		{
			// With no title or message, the dialog only blocks input while the profile changes.
			private ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this, null, null, true);

			@Override
			protected Void doInBackground(final Void... args)
			{
				CrashLogger.logValue("asyncTask", 126);
				ProfileSwitchActivity.this.getDataStore().setProfileId(index);
				
				//fall-back to plus-mode
				if(ProfileSwitchActivity.this.getDataStore().getSettings().isPlusEnabled() == true
						 && ProfileSwitchActivity.this.getDataStore().getCurrentProfile().isShared() == true)
				{
					// With Plus on, a shared profile moves to PLUS unless it is already PLUS or in
					// MENOPAUSE mode; for example, a STANDARD profile in another mode becomes
					// PLUS. Save and sync happen only when the level was changed.
					UserProfile cursor = ProfileSwitchActivity.this.getDataStore().getCurrentProfile();
					if(cursor.getPeriodForecast() != MemberLevel.PLUS && cursor.getApplicationMode() != TrackingMode.MENOPAUSE)
					{
						cursor.setPeriodForecast(MemberLevel.PLUS);
						ProfileSwitchActivity.this.getDataStore().saveProfile(cursor);
						
						ProfileSwitchActivity.this.getMainApp().getSyncService().trySync();
					}
				}
				else if(ProfileSwitchActivity.this.getDataStore().getSettings().isPlusEnabled() == false) // reset to standard
				{
					// With Plus off, only a shared profile still on PLUS goes back to STANDARD;
					// profiles that are not shared keep their level.
					UserProfile cursor = ProfileSwitchActivity.this.getDataStore().getCurrentProfile();
					if(cursor.isShared() == true && cursor.getPeriodForecast() == MemberLevel.PLUS)
					{
						cursor.setPeriodForecast(MemberLevel.STANDARD);
						ProfileSwitchActivity.this.getDataStore().saveProfile(cursor);
						
						ProfileSwitchActivity.this.getMainApp().getSyncService().trySync();
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(final Void result)
			{
				CrashLogger.logValue("asyncTask", 127);
				try
				{
					this.progressDialog.cancel();
				}
				catch (Exception e)
				{
				}

				// Runs after setProfileId has finished in the background, so the refresh sees the
				// new profile.
				ProfileSwitchActivity.this.getMainApp().refreshProfile();
				
				PreferenceStorage pref = new PreferenceStorage(ProfileSwitchActivity.this);
				if(pref.areRemindersEnabled() == true)
				{
					// Reminders are rescheduled from the data store, which now points at the new
					// profile.
					ProfileSwitchActivity.this.getMainApp().getReminderScheduler().reschedule(ProfileSwitchActivity.this.getDataStore(), true);
				}
				
				// The activity closes whether or not the profile's level was changed.
				ProfileSwitchActivity.this.finish();
			}
		};
		task.execute();
	}
}
