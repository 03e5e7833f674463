/*
 * Runs the account screen: sign-in by email and password, Google, Facebook or a stored credential;
 * listing, restoring and deleting the account's server backups; and switching between local-only
 * storage and cloud sync. Each server call runs in an AsyncTask whose doInBackground stores any
 * exception in a field. Its onPostExecute then cancels the progress dialog and either reports the
 * error through showError or updates PreferenceStorage, the settings and the views. The login
 * stored in PreferenceStorage decides which layout refreshUi shows, and loadAccounts does nothing
 * without it. The two switches are changed in code only after their listeners are detached, by
 * showCloudMode and showLocalMode, so a programmatic change never reopens a dialog. onAttach
 * builds the sign-in clients, onViewCreated wires the views and may start an automatic sign-in,
 * and onResume reloads the backup list once per start.
 */
package app.ui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.ResourceIds;

import app.adapter.HistoryAdapter;
import app.cycle.LoginProvider;
import app.cycle.MemberLevel;
import app.cycle.Settings2;
import app.cycle.ServerError;
import app.cycle.UserProfile;
import app.data.PreferenceStorage;
import app.data.model.DatasetInfo;
import app.data.model.NetAccountApi;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.EmailUtils;
import app.format.StatusResolver;
import app.format.StringUtils;
import app.market.DeviceType;
import app.seltevex.ProfileXmlParser;
import app.seltevex.XmlExporter;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the sign-in buttons, as the swipe-refresh listener for the
 * backup list, and as a Google API connection-failure listener with an empty body.
 */
public class AccountMainFragment extends BaseFragment 
		implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener { 

	/**
	 * Built in onAttach only when isSignInSupported() is true and left null otherwise; onDestroy
	 * checks for null before releasing it.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Created in both onAttach and onViewCreated when sign-in is supported. It saves, deletes and
	 * requests credentials and disables auto sign-in; clearSavedCredential and the credential
	 * request check it for null first.
	 */
	CredentialsClient credentialsClient;
	/**
	 * Created in onViewCreated; onActivityResult passes every activity result to it after handling
	 * its own request codes.
	 */
	CallbackManager callbackManager;
	
	/**
	 * Asks for password credentials of the single account type listed in its builder; it is sent
	 * once from onViewCreated while credentialRequestPending is set.
	 */
	CredentialRequest credentialRequest;
	private TextView emptyView;
	private SwipeRefreshLayout swipeRefresh;
	private HistoryAdapter accountAdapter;
	private EditText emailField;
	private EditText passwordField;
	private SwitchCompat localSwitch, cloudSwitch;
	/**
	 * Google sign-in result intent handed in through setPendingIntent. onViewCreated handles it
	 * once and sets it back to null, and its presence stops the automatic credential request.
	 */
	private Intent pendingIntent;
	/**
	 * Credential last saved by saveCredential or retrieved by onCredentialRetrieved;
	 * deleteCredential needs it to remove the stored entry. clearSavedCredential sets it to null
	 * only once disableAutoSignIn has completed.
	 */
	Credential savedCredential;
	/**
	 * Set through setHintCredential; when nobody is signed in, onViewCreated signs in with it
	 * instead of sending credentialRequest.
	 */
	Credential hintCredential;
	private TextView providerText, accountNameText;
	private ImageView providerIcon;
	/**
	 * Stops a second resolution prompt for the credential request. onAttach resets it, and it is
	 * set when startResolution launches a prompt or when a hint credential arrives.
	 */
	boolean resolutionStarted;
	private ListView listView;
	/**
	 * Set on attach unless markReturnedFromLogin was called, and cleared right before the request
	 * is sent, so that each attach sends at most one automatic request.
	 */
	boolean credentialRequestPending;
	/**
	 * When true, each sign-out branch calls navigateBack after clearing the account.
	 * confirmSignOut and deleteAccount set it, and onAttach resets it.
	 */
	boolean closeAfterSignOut;
	/**
	 * Set in onStart and cleared by onResume once it has reloaded, so the reload runs once per
	 * start unless onResume defers it.
	 */
	private boolean started;
	/**
	 * Guards handleKnownError so that a burst of auth errors opens only one dialog; the dialog's
	 * Close button resets it, and so does onViewCreated.
	 */
	private boolean dialogShowing;
	
	/**
	 * Read only in onAttach; markReturnedFromLogin must be called before attach for it to suppress
	 * the credential request.
	 */
	boolean returnedFromLogin = false;

	/**
	 * Detaches the cloud switch listener first, so that the setChecked calls in the No handlers
	 * revert the switch without calling back into this method. Both dialogs are non-cancelable, so
	 * one of their buttons always runs and reattaches the listener.
	 */
	private void confirmCloudSync(boolean checked) {
		toggleCloudListener(false);
		if (checked) {
			// from false to true
			String message = getString(AppStrings.enable_cloud_sync_confirmation);
		    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
			alert.setMessage(message);
			alert.setCancelable(false);
			alert.setPositiveButton(AppStrings.yes,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Enabling saves cloudSync and stamps the creation date with the
							// current time before verifyAccount(true) checks the account's server
							// document.
							Settings2 settings = getDataManager().getSettings();
							settings.setCloudSync(true);
							settings.setCreationDate(new Date());
							getDataManager().saveSettings(settings, false);
							toggleCloudListener(true);
							// the sync needs the account's cloud document
							verifyAccount(true);
					    }
			});
			alert.setNegativeButton(AppStrings.no,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Reverts the user's toggle; with the listener detached this does not
							// reopen the dialog.
							cloudSwitch.setChecked(false);
							toggleCloudListener(true);
					    }
			});
			alert.show();
		} else {
			String message = getString(AppStrings.disable_cloud_sync_confirmation);
		    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
			alert.setCancelable(false);
			alert.setMessage(message);
			alert.setPositiveButton(AppStrings.yes,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Disabling clears only the cloudSync flag; the localOnly setting is
							// left as it is.
							Settings2 settings = getDataManager().getSettings();
							settings.setCloudSync(false);
							getDataManager().saveSettings(settings, false);
							toggleCloudListener(true);
					    }
			});
			alert.setNegativeButton(AppStrings.no,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							cloudSwitch.setChecked(true);
							toggleCloudListener(true);
					    }
			});
			alert.show();
		}
	}
	
	/**
	 * Passing false installs a null listener so that setChecked calls made in code fire nothing;
	 * passing true installs a new listener that sends each user toggle to confirmCloudSync.
	 * Callers pair a false call with a later true call.
	 */
	private void toggleCloudListener(boolean enable) {
		if (enable) {
			cloudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					confirmCloudSync(isChecked);
				}
			});
		} else {
			cloudSwitch.setOnCheckedChangeListener(null);
		}
	}
	
	/**
	 * Returns early when no login is stored, stopping the refresh spinner and leaving the
	 * adapter's entries untouched. Sign-in paths call this only after storing the account, because
	 * of this check.
	 */
	private void loadAccounts() {
		PreferenceStorage storage = new PreferenceStorage(getContext());
		if (storage.getAccountLogin().length() == 0) {
			swipeRefresh.setRefreshing(false);
			return;
		}
		
		// The empty view shows this status text while the list has no entries; onPostExecute
		// replaces it with an error message or the no-datasets text.
		emptyView.setText(AppStrings.loading_datasets);
		
		new AsyncTask<Void, Void, Void>() {
		    // The progress dialog is created when the task object is built, on the caller's
		    // thread, before execute runs doInBackground.
		    ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.loading_datasets), true);
		    private Exception error;
		    // Starts as an empty list and is replaced only when listBackups returns, so an error
		    // leaves it empty.
		    private List accounts = new ArrayList();
			protected Void doInBackground(Void... urls) {
				CrashLogger.logValue("asyncTask", 47);
            	try {
        			// Clears the sync service's document key on the background thread before each
        			// listing.
        			getApp().getSyncService().clearDocumentKey();
        			PreferenceStorage storage = new PreferenceStorage(getContext());
           			// Passes false as the last argument; the delete-account menu path calls the
           			// same method with true.
           			accounts = NetAccountApi.getInstance().listBackups(getContext(), storage.getAccountToken(), false);
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 48);
				try {
					// Any exception from cancelling the dialog is printed and ignored, so the
					// result below is still handled.
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (error != null) {
					// Matches the exact class, so subclasses of UnknownHostException are not
					// converted. A lookup failure becomes a CHECK_INTERNET server exception, which
					// ServerError maps to its text.
					if (error.getClass().equals(UnknownHostException.class)) {
						error = new PaaNetAccountServerException("CHECK_INTERNET");
					}
					// The error text goes into the empty view as well as into the dialog that
					// showError opens.
					String message = ServerError.getMessage(getContext(), error.getMessage());
					emptyView.setText(message);
					swipeRefresh.setRefreshing(false);
					showError(error);
				} else {
	    			// On success the adapter gets the fetched list, and the empty view text
	    			// switches to the no-datasets message in case the list is empty.
	    			accountAdapter.setEntries(accounts, false, null);
					emptyView.setText(AppStrings.no_datasets);
					swipeRefresh.setRefreshing(false);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the "W" dataset. If the server reports that it is not found, a new cloud dataset is
	 * created from local data. If it exists, the user is asked whether to continue (for cloud
	 * sync turned on, the sync takes it). Any other error falls back to cloud mode.
	 */
	private void verifyAccount(final boolean cloudSync) {
		// Called from the cloud switch with true and from the local switch with false; every
		// outcome ends in createCloudDataset, showReauthPrompt, showCloudMode, or no action when
		// cloud sync is on and the document exists.
		new AsyncTask<Void, Void, Void>() {
		    ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
		    private Exception error;
		    String result;
			protected Void doInBackground(Void... urls) {
				CrashLogger.logValue("asyncTask", 62);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
           			// Looks up the fixed document id "W" with the stored account token and keeps
           			// its document key.
           			result = NetAccountApi.getInstance().checkDocument(getContext(), storage.getAccountToken(), "W").getDocumentKey();
				} catch (Exception e) {
					error = e;
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 63);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (error != null) {
					// ServerError classifies the failure from its message text; a not-found result
					// creates the dataset and passes the same cloudSync flag along.
					if (ServerError.isDocumentNotFound(error.getMessage())) {
						createCloudDataset(cloudSync);
					} else {
						// on other error we disable the switch and show the error dialog
						showCloudMode();
						showError(error);
					}
				} else if (!cloudSync) {
					// Reached only from the local switch when the document exists, so the user
					// decides between the server data and cloud mode.
					showReauthPrompt();
				}
			}
		}.execute();
	}
	
	/**
	 * Returns true for every message ServerError treats as an auth error, even when it shows
	 * nothing because a dialog is already open; the caller then skips its generic alert. The
	 * dialog's only button closes it and signs out.
	 */
	private boolean handleKnownError(String error) {
		if (ServerError.isAuthError(error)) {
			// showing only one dialog
			if (!dialogShowing) {
				dialogShowing = true;
				// Clears the empty view's status text so that no stale message remains behind the
				// auth dialog.
				emptyView.setText("");
			    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
				alert.setTitle(AppStrings.account);
				alert.setMessage(ServerError.getAuthMessage(getContext(), error));
				alert.setCancelable(false);
				alert.setPositiveButton(AppStrings.close,
						new OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialogShowing = false;
								signOut();
						    }
				});
				alert.show();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Yes runs verifySession, which switches to local mode on success. No calls showCloudMode,
	 * which unchecks the local switch that led here and reattaches both listeners.
	 */
	private void showReauthPrompt() {
	    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
		TextView titleView = new TextView(getContext());
		// These padding values are raw pixels passed to setPadding, not dp.
		titleView.setPadding(20, 10, 20, 10);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(AppStrings.restore_data_confirmation);
		alert.setCustomTitle(titleView);
		alert.setMessage(AppStrings.continue_confirmation);
		alert.setCancelable(false);
		
		alert.setPositiveButton(AppStrings.yes,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						verifySession();
				    }
		});
		alert.setNegativeButton(AppStrings.no,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showCloudMode();
				       }
		});
		alert.show();
	}
	
	/**
	 * Shown when the local switch is turned off. Yes uploads the local profiles and No re-checks
	 * the local switch through showLocalMode; because the dialog is non-cancelable, the detached
	 * listeners are always restored by one of these paths.
	 */
	private void confirmDataUpload() {
	    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
		TextView titleView = new TextView(getContext());
		titleView.setText(AppStrings.upload_local_data_confirmation);
		titleView.setTextColor(getResources().getColor(android.R.color.black));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setMaxLines(4);
		titleView.setPadding(24, 18, 24, 6);
		alert.setCustomTitle(titleView);
		alert.setMessage(AppStrings.continue_confirmation);
		alert.setCancelable(false);
		
		alert.setPositiveButton(AppStrings.yes,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						uploadLocalData();
				    }
		});
		alert.setNegativeButton(AppStrings.no,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showLocalMode();
				       }
		});
		alert.show();
	}

	/**
	 * Detaches the local listener before starting work. Each path then ends in showCloudMode or
	 * showLocalMode, directly or through verifyAccount, showReauthPrompt, verifySession,
	 * createCloudDataset or uploadLocalData, and those two methods reattach both listeners.
	 */
	private void handleLocalSwitch(boolean checked) {
		toggleLocalListener(false);
		if (checked) {
			verifyAccount(false);
		} else {
			confirmDataUpload();
		}
	}
	
	/**
	 * Works like toggleCloudListener: false silences programmatic changes, and true sends each
	 * user toggle to handleLocalSwitch.
	 */
	private void toggleLocalListener(boolean enable) {
		if (enable) {
			localSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					handleLocalSwitch(isChecked);
				}
			});
		} else {
			localSwitch.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * Creates the server account for the Facebook identity and then logs in with it. An exception
	 * from either call skips everything after it and ends in showError, and nothing is stored
	 * locally.
	 */
	private void signInWithFacebook(final String account, final String token, final String name) {
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", "", true);
		    private Exception error;
		    private String result;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 56);
            	try {
        			NetAccountApi api = NetAccountApi.getInstance();
	            	// The create call comes first; if it throws, the login call on the next line
	            	// is not reached.
	            	api.createFacebookAccount(getContext(), account, token);
            		result = api.loginFacebookAccount(getContext(), account, token);
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 57);
            	try {
					progress.cancel();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            	if (error != null) {
        			showError(error);
            	} else {
					// The login result is stored with the account, the provider name and the
					// display name, and the account is copied into the settings email before the
					// list is reloaded.
					PreferenceStorage storage = new PreferenceStorage(getContext());
	    			storage.setAccount(account, LoginProvider.FACEBOOK.toString(), 
	    					this.result, name);
	    			Settings2 settings = getDataManager().getSettings();
	    			settings.setEmail(account);
	    			getDataManager().saveSettings(settings, false);
	    			
	    			// Must run after setAccount, because loadAccounts returns early when no login
	    			// is stored.
	    			loadAccounts();
	    			
	    			refreshUi();
            	} 
            }
		}.execute();

	}

	/**
	 * Same sequence as signInWithFacebook with the Google provider, plus a centred toast that
	 * confirms the sign-in.
	 */
	private void signInWithGoogle(final String account, final String token, final String name) {
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", "", true);
		    private Exception error;
		    private String result;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 54);
            	try {
            		// Resets the error field so that only an exception from this run counts.
            		error = null;
        			NetAccountApi api = NetAccountApi.getInstance();
	            	api.createGoogleAccount(getContext(), account, token);
            		result = api.loginGoogleAccount(getContext(), account, token);
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 55);
            	try {
					progress.cancel();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            	if (error != null) {
        			showError(error);
            	} else {
					PreferenceStorage storage = new PreferenceStorage(getContext());
	    			storage.setAccount(account, LoginProvider.GOOGLE.toString(), 
	    					this.result, name);
	    			Settings2 settings = getDataManager().getSettings();
	    			settings.setEmail(account);
	    			getDataManager().saveSettings(settings, false);
            		String accountType = StringUtils.capitalize(LoginProvider.GOOGLE.toString().toLowerCase());
            		// String.replace substitutes every literal "%s" in the resource text with the
            		// provider word built on the line above; String.format is not used.
            		String loginMessage = getString(AppStrings.signed_in_with).replace("%s", accountType);
            		Toast toast = Toast.makeText(getContext(), loginMessage, Toast.LENGTH_LONG);
            		toast.setGravity(Gravity.CENTER, 0, 0);
            		toast.show();
	    			
	    			loadAccounts();
	    			
	    			refreshUi();
            	} 
            }
		}.execute();
	}

	/**
	 * Deletes one server backup by its dataset id with the stored token; on success it shows a
	 * toast, reloads the list and refreshes the menus and layouts.
	 */
	private void removeAccount(final String guid) {
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.deleting_dataset), true);
		    private Exception error;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 58);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
        			NetAccountApi.getInstance().deleteBackup(getContext(), storage.getAccountToken(), guid);
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 59);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (error != null) {
					showError(error);
				} else {
		    		Toast ts = Toast.makeText(getContext(), 
			        		getString(AppStrings.dataset_deleted), 
			    		    Toast.LENGTH_LONG);
			        ts.setGravity(Gravity.CENTER, 0, 0);
			        ts.show();

					// refresh the list
	    		    loadAccounts();
                	// refreshUi also calls the adapter's refresh after the list reload has been
                	// started.
                	refreshUi();
	            }
			}
		}.execute();
	}
	

	/**
	 * Reads the profiles and flushes data on the UI thread before the task starts, so the export
	 * in doInBackground uses this list.
	 */
	private void uploadLocalData() {
		final List profiles = getDataManager().getProfiles();
		getDataManager().flushData();

		new AsyncTask<Void, Void, Void>() {
		    ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
		    private Exception error;
			protected Void doInBackground(Void... urls) {
				CrashLogger.logValue("asyncTask", 68);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
        			NetAccountApi api = NetAccountApi.getInstance();

        			// If the dataset does not exist, getDataset or clearDataset throws a not-found
        			// error. The inner catch swallows that error, so the upload still goes ahead.
        			// Any other error is thrown again to the outer catch.
        			try {
	    				// A non-null result from checkDocument means the server already holds the
	    				// "W" document, which is deleted before the new one is added.
	    				if (api.checkDocument(getContext(), storage.getAccountToken(), "W") != null) {
	    					// dataset exists, empty it first
	    					api.deleteDocument(getContext(), storage.getAccountToken(), "W");
	    				}
        			} catch (Exception ex) {
        				if (!ServerError.isDocumentNotFound(ex.getMessage())) {
        					// Any failure other than not-found leaves through the outer catch,
        					// which skips the upload.
        					throw ex;
        				}
        			}
	    				
	    				String xml = XmlExporter.exportCyleVia(profiles);
	    				// The token array must hold at least four entries; a shorter array throws
	    				// ArrayIndexOutOfBoundsException, and that is reported as the task error.
	    				String timestamps[] = getDataManager().getDocumentTokens();
	    				HashMap response = api.addDocument(getContext(), storage.getAccountToken(), xml, "W", timestamps[0], timestamps[1], timestamps[2], timestamps[3]);
	    				// The response's last_change_timestamp is stored as a long; for example
	    				// "12345" is stored as 12345L. A missing value makes parseLong throw, and
	    				// the error is reported even though addDocument has already returned.
	    				storage.setCloudTimestamp(Long.parseLong((String) response.get("last_change_timestamp")));
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 69);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An error switches the screen to local mode, success switches it to cloud mode,
				// and the list reloads in both cases.
				if (error != null) {
					// will stay local
					showLocalMode();
					showError(error);
				} else {
					// cloud sync will be started
					showCloudMode();
				}
				loadAccounts();
			}
		}.execute();
	}

	/**
	 * Does nothing on NO_GMS or NO_GMS_SECONDARY devices of a restricted edition, the same check
	 * saveCredential makes. Otherwise it removes the stored entry only for NATIVE accounts that
	 * have a savedCredential.
	 */
	private void deleteCredential() {
		DeviceType type = StatusResolver.getStatusFromResource(getContext());
		if ((type == DeviceType.NO_GMS || 
				type == DeviceType.NO_GMS_SECONDARY) &&
				AppEditions.isRestricted(getContext())) {
			return;
		}

		PreferenceStorage storage = new PreferenceStorage(getContext());
		if (storage.getAccountType().equals(LoginProvider.NATIVE.toString())) {
			if (savedCredential != null) {
				credentialsClient.delete(savedCredential).addOnCompleteListener(new OnCompleteListener() {
					@Override
					public void onComplete(Task task) {
						// The completion result is read but not acted on, so a failed deletion
						// shows nothing.
						task.isSuccessful();
					}
				});
			}
		}
	}
	
	/**
	 * Deletes the server account. On success it removes the stored credential, disables auto
	 * sign-in and signs out with closeAfterSignOut set, so the screen closes.
	 */
	private void deleteAccount() {
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.deleting_account), true);
		    private Exception error;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 49);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
        			NetAccountApi.getInstance().deleteAccount(getContext(), storage.getAccountToken());
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 50);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (error != null) {
        			showError(error);
	            } else {
		    		Toast ts = Toast.makeText(getContext(), 
		        		getString(AppStrings.account_deleted), 
		    		    Toast.LENGTH_LONG);
		        	ts.setGravity(Gravity.CENTER, 0, 0);
		        	ts.show();
		        	// Must run before signOut, because it reads the account type from
		        	// PreferenceStorage, which signOut clears.
		        	deleteCredential();
		        	clearSavedCredential();
		        	closeAfterSignOut = true;
	            	signOut();
	            }
			}
		}.execute();
	}
	
	/**
	 * Disables automatic sign-in for the credentials client; does nothing when the client was
	 * never created.
	 */
	private void clearSavedCredential() {
        if (credentialsClient != null) {
            credentialsClient.disableAutoSignIn().addOnCompleteListener(new OnCompleteListener() {
            	@Override
            	public void onComplete(Task task) {
                	// Runs whether the task succeeded or failed, so savedCredential is dropped in
                	// both cases.
                	savedCredential = null;
                }
            });
        }		
	}
	
	/**
	 * Applies cloud mode to the settings and the switches. The null check matters because
	 * onViewCreated calls signOut before it looks up the switches, and in that case this method
	 * returns without changing any settings.
	 */
	private void showCloudMode() {
		if (localSwitch == null || cloudSwitch == null) {
			// the switches are not created yet
			return;
		}
		// changing to cloud mode, clear profile list
		List profiles = new ArrayList();
		// Replaces the app's loaded accounts with an empty list when switching to cloud mode.
		getApp().getAccountState().setLoadedAccounts(profiles);

		toggleLocalListener(false);
		toggleCloudListener(false);
		
		PreferenceStorage pstg = new PreferenceStorage(getContext());
		// Turns the cloud-sharing-data preference off on every switch to cloud mode.
		pstg.setCloudSharingData(false);
		
		Settings2 settings = getDataManager().getSettings();
		// cloudSync true and localOnly false are saved before the switches change, so later reads
		// of the settings match the UI.
		settings.setCloudSync(true);
		settings.setLocalOnly(false);
		getDataManager().saveSettings(settings, false);
		
		// Both listeners are detached at this point, so these setChecked calls open no dialog.
		localSwitch.setChecked(false);
        cloudSwitch.setChecked(true);
        cloudSwitch.setVisibility(View.VISIBLE);
        toggleCloudListener(true);
        toggleLocalListener(true);
	}
	
	/**
	 * Unlike showCloudMode it has no null check, so onViewCreated must already have found both
	 * switches.
	 */
	private void showLocalMode() {
		toggleLocalListener(false);
		toggleCloudListener(false);
		
		Settings2 settings = getDataManager().getSettings();
		settings.setCloudSync(false);
		settings.setLocalOnly(true);
		getDataManager().saveSettings(settings, false);

		// The cloud switch is unchecked before it is hidden, which keeps it consistent with the
		// saved cloudSync false.
		cloudSwitch.setChecked(false);
        localSwitch.setChecked(true);
        // turn off the cloud switch completely
        cloudSwitch.setVisibility(View.GONE);
        toggleCloudListener(true);
        toggleLocalListener(true);
	}

	/**
	 * Routes auth errors to the auth dialog that signs out, and any other error to a plain alert.
	 */
	private void showError(Exception error) {
		showErrorDialog(error, false);
	}
	
	/**
	 * With showDialog true the auth check is skipped. The email and password logins use that, so a
	 * failed login shows a plain alert instead of the sign-out dialog.
	 */
	private void showErrorDialog(Exception error, boolean showDialog) {
		if (error.getClass().equals(UnknownHostException.class)) {
			error = new PaaNetAccountServerException("CHECK_INTERNET");
		}
		// The CHECK_INTERNET conversion above happens before both branches, so both show the
		// internet message for a lookup failure.
		if (showDialog) {
			AppUtils.showAlert(getContext(), null, ServerError.getMessage(getContext(), error.getMessage()));
		} else {
			if (!handleKnownError(error.getMessage())) {
				AppUtils.showAlert(getContext(), null, ServerError.getMessage(getContext(), error.getMessage()));
			}
		}
	}
	
	/**
	 * On success it passes the account's email, ID token and display name to signInWithGoogle; on
	 * failure it only refreshes the UI.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount account = result.getSignInAccount();
			final String userId = account.getEmail();
			final String token = account.getIdToken();
			final String name = account.getDisplayName();
			signInWithGoogle(userId, token, name);
		} else {
			refreshUi();
		}
	}
	
	/**
	 * Run by each sign-out branch: sets the active profile's member level to ADVANCED, stores the
	 * profile back, and turns the intelligent setting off.
	 */
	private void setAdvancedMode() {
		UserProfile profile = getDataManager().getActiveProfile();
		profile.setMemberLevel(MemberLevel.ADVANCED);
		getDataManager().setActiveProfile(profile);
		
		Settings2 settings = getDataManager().getSettings();
		settings.setIntelligentEnabled(false);
		getDataManager().saveSettings(settings, false);	
	}

	/**
	 * Asks the server to log out the current token. Its onPostExecute is empty, so a failure is
	 * kept in the error field but never shown.
	 */
	private void clearAccountData() {
	    new AsyncTask<Void, Void, Void>() {
		    private Exception error;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 51);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
        			NetAccountApi.getInstance().logoutAccount(getContext(), storage.getAccountToken());
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}

	/**
	 * Counts the extra entries across all profiles. For example, profiles with 2 and 3 extra
	 * entries give 5, which replaces "%s" in the count line of the confirmation; a count of 0
	 * shows a toast and returns.
	 */
	private void uploadAllEntries() {
		List profiles = getDataManager().getProfiles();
		int count = 0;
		Iterator iterator = profiles.iterator();
		while (iterator.hasNext()) {
			UserProfile profile = (UserProfile) iterator.next();
			count += profile.getExtraEntries().size();
		}
		
		if (count == 0) {
			Toast toast = Toast.makeText(getContext(), AppStrings.no_entries_to_upload, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		String message = getString(AppStrings.upload_entries_message);
		// The count line is appended after a CR LF line break.
		message = message.concat("\r\n").concat(getString(AppStrings.entries_count).replace("%s", String.valueOf(count)));
		
		MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
		alert.setCancelable(false);
		alert.setMessage(message);
		// The profile list is captured in a final local so that the button listener and the task
		// it builds can read it.
		final List profilesOriginal = profiles;
		alert.setPositiveButton(AppStrings.ok,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AsyncTask<Void, Void, Void>() {
							ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
						    private Exception error;
				        	 List profiles = profilesOriginal;
							protected Void doInBackground(Void... urls) {
								CrashLogger.logValue("asyncTask", 45);
				            	try {
				        			PreferenceStorage storage = new PreferenceStorage(getContext());
				        			NetAccountApi api = NetAccountApi.getInstance();
				        			
				        			String xml = XmlExporter.exportCyleVia(profiles);
				        			// Sends the XML export of every profile as an automatic
				        			// backup; on success the list is reloaded so the new backup
				        			// shows up.
				        			api.createAutomaticBackup(getContext(), storage.getAccountToken(), xml);
								} catch (Exception e) {
									e.printStackTrace();
									error = e;
								}
								return null;
							}

							protected void onPostExecute(Void result) {
								CrashLogger.logValue("asyncTask", 46);
								try {
									progress.cancel();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (error != null) {
				        			showError(error);
								} else {
						        	Toast ts = Toast.makeText(getContext(), getString(AppStrings.entries_uploaded), 
						    		    	Toast.LENGTH_LONG);
						    		ts.setGravity(Gravity.CENTER, 0, 0);
						    		ts.show();
									loadAccounts();
			            		}	
							}
						}.execute();
					}
		});
		// Cancel does nothing; the dialog simply closes.
		alert.setNegativeButton(AppStrings.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();

	}
	
	/**
	 * Logs in with email and password. The email must pass EmailUtils, and
	 * the trimmed password must not be empty. If the server says the account exists, the
	 * account-exists dialog is shown, which offers a password reset.
	 */
	private void signInWithEmail() {
		// The email is validated as typed, with no trimming, while the password below is trimmed.
		final String account = emailField.getText().toString();
		if (!EmailUtils.isValidEmail(account)) {
			AppUtils.showAlert(getContext(), null, getString(AppStrings.invalid_email));
			return;
		}
		// A password made only of spaces trims to empty and is rejected before any network call.
		final String password = passwordField.getText().toString().trim();
		if (password.length() == 0) {
			AppUtils.showAlert(getContext(), null, getString(AppStrings.password_required));
			return;
		}
		
	    new AsyncTask<Void, Void, Void>() {
	    	// The dialog is built here but shown in onPreExecute on the UI thread, unlike the
	    	// tasks that create theirs with ProgressDialog.show.
	    	ProgressDialog progress = new ProgressDialog(getContext());
		    private Exception error;
		    String result;
		    private boolean alreadyExists = false;
			protected void onPreExecute() {
            	CrashLogger.logValue("asyncTask", 1);
		        progress.setMessage(getString(AppStrings.signing_in));
		        progress.setIndeterminate(true);
		        progress.show();
			}
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 2);
            	try {
        			NetAccountApi api = NetAccountApi.getInstance();
                    result = api.loginNativeAccount(getContext(), account, password);
				} catch (PaaNetAccountServerException ex) {
					try {
						if (ex.accountExists()) {
						    alreadyExists = true;
						} else {
							ex.printStackTrace();
							error = ex;
						}
					} catch (Exception e) {
						e.printStackTrace();
						error = e;
					}
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 3);
            	try {
            		progress.dismiss();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            	if (error != null) {
        			// Passing true shows a plain alert, so a failed email login does not trigger
        			// the auth sign-out dialog.
        			showErrorDialog(error, true);
            	} else if (!alreadyExists) {
					PreferenceStorage storage = new PreferenceStorage(getContext());
	    			storage.setAccount(account, LoginProvider.NATIVE.toString(),
	    					this.result, "");
	    			Settings2 settings = getDataManager().getSettings();
	    			settings.setEmail(account);
	    			getDataManager().saveSettings(settings, false);
            		String message = getString(AppStrings.signed_in);
	    			// Only this typed-in login saves the credential; loginWithPassword, which logs
	    			// in with a stored credential, does not save it again.
	    			saveCredential(account, password);
	    			emailField.getText().clear();
	    			passwordField.getText().clear();
	    			hideKeyboard();
	        		loadAccounts();

	        		Toast ts = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
					ts.setGravity(Gravity.CENTER, 0, 0);
		            ts.show();

					refreshUi();
					
					return;
            	} 
            	// Reached only when no error occurred and the account-exists flag is set, because
            	// the success branch returns.
            	if (alreadyExists) {
					// prompt and change to login
					hideKeyboard();
					showAccountExists(account);
            	}
            }
		}.execute();
	}

	/**
	 * Uses only credentials with no account type, which are password credentials, and remembers
	 * each one before logging in so that deleteCredential can remove it later; other credentials
	 * are ignored.
	 */
	private void onCredentialRetrieved(Credential credential) {
    	if (credential.getAccountType() == null) {
    		// sign in the user with the stored credential
    		savedCredential = credential;
    		loginWithPassword(credential.getId(), credential.getPassword());
        } 
	}

	/**
	 * The background step returns an empty string on success. A failure returns the exception
	 * message or, when that is null, its toString(), so every failure yields a non-empty string.
	 */
	private void resetPassword(final String name) {
		if (!EmailUtils.isValidEmail(name)) {
			AppUtils.showAlert(getContext(), null, getString(AppStrings.invalid_email));
			return;
		}
	    new AsyncTask<Void, Void, String>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.sending_password_reset), true);
			protected String doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 42);
				String error = "";
            	try {
        			NetAccountApi api = NetAccountApi.getInstance();
	            	api.requestPasswordReset(getContext(), name);
				} catch (Exception e) {
					e.printStackTrace();
					// Falls back to toString() so that the length check in onPostExecute still
					// sees a failure whose message is null.
					error = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				return error;
			}
			
			protected void onPostExecute(String error) {
				CrashLogger.logValue("asyncTask", 43);
            	try {
            		progress.cancel();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            	// A non-empty string is treated as an error and mapped through ServerError; an
            	// empty one opens the non-cancelable reset-sent dialog.
            	if (error.length() > 0) {
        			String message = ServerError.getMessage(getContext(), error);
        			AppUtils.showAlert(getContext(), null, message);
            	} else {
            	    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
            		alert.setTitle(AppStrings.reset_password);
            		alert.setMessage(AppStrings.password_reset_sent);
            		alert.setCancelable(false);
            		alert.setPositiveButton(AppStrings.ok,
            				new OnClickListener() {
            					public void onClick(DialogInterface dialog, int whichButton) {
            						hideKeyboard();
            					}
            		});
            		alert.show();
            	} 
            }
		}.execute();
	}
	
	/**
	 * Shown when the server reports that the account exists. Close does nothing, and Reset
	 * Password calls resetPassword, which validates the email again before sending.
	 */
	private void showAccountExists(final String name) {
		// clear the password
		passwordField.getText().clear();
    	MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
		// The message is the account label, ": ", the name and the platform line separator.
		alert.setMessage(getString(AppStrings.account).concat(": ").concat(name).concat(System.getProperty("line.separator")));
		alert.setCancelable(false);
		
		alert.setNeutralButton(AppStrings.close,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				       }
		});
		alert.setPositiveButton(AppStrings.reset_password,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resetPassword(name);
				    }
		});
		
		alert.show();
	}
	
	/**
	 * Does nothing when no main activity is available. A SendIntentException is logged and leaves
	 * resolutionStarted false, so a later request may try again.
	 */
	private void startResolution(final ResolvableApiException rae, final int requestCode) {
        try {
        	if (getMainActivity() != null) {
        		rae.startResolutionForResult(getMainActivity(), requestCode);
        		// Set only after the resolution prompt was started without an exception.
        		resolutionStarted = true;
        	}
        } catch (IntentSender.SendIntentException e) {
            Log.e("AccountMainFragment", "Failed to send resolution.", e);
        }
    }

    /**
     * Restores one backup by dataset id: it verifies the backup, downloads it, parses the profiles
     * and imports them, all on the background thread; any step that throws stops the rest.
     */
    private void loadServerData(final String guid) {
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.restoring_data), true);
		    private Exception error;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 60);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
        			NetAccountApi api = NetAccountApi.getInstance();
        			
        			// Verification runs before the download, so a backup that fails it is never
        			// restored.
        			api.verifyBackup(getContext(), storage.getAccountToken(), guid);
        			List profiles = ProfileXmlParser.parseProfiles(
        					api.restoreBackup(getContext(), storage.getAccountToken(), guid));
        			getDataManager().importProfiles(profiles);
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 61);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (error != null) {
        			showError(error);
	            } else {
		    		Toast ts = Toast.makeText(getContext(), 
		        		getString(AppStrings.data_restored), 
		    		    Toast.LENGTH_LONG);
		        	ts.setGravity(Gravity.CENTER, 0, 0);
		        	ts.show();		            
	            }
			}
		}.execute();
    }
    
	/**
	 * Asks the sync service to fetch changes. A false result counts as a failure only when
	 * PreferenceStorage holds a last cloud error; with no stored error, false is treated like
	 * success.
	 */
	private void verifySession() {
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
		    private Exception error;
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 66);
            	try {
        			// For example, false with a stored error "X" throws an Exception whose message
        			// is "X", which showError then maps.
        			if (!getApp().getSyncService().fetchChanges()) {
        				// try to get the error message from the storage
        				PreferenceStorage storage = new PreferenceStorage(getContext());
        				String error = storage.getCloudLastError();
        				if (error != null) {
        					throw new Exception(error);
        				}
        			}
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 67);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failure leaves cloud mode on and reports the error; success turns on local
				// mode and reloads the list.
				if (error != null) {
					// showing error, can't continue
					showCloudMode();
        			showError(error);
	            } else {
	            	showLocalMode();
	        		loadAccounts();
	            }
			}
		}.execute();
	}
	
	/**
	 * Stores the email and password with the credentials client, except on NO_GMS or
	 * NO_GMS_SECONDARY devices of a restricted edition.
	 */
	private void saveCredential(String account, String password) {
		DeviceType type = StatusResolver.getStatusFromResource(getContext());
		if ((type == DeviceType.NO_GMS || 
				type == DeviceType.NO_GMS_SECONDARY) &&
				AppEditions.isRestricted(getContext())) {
			return;
		}

		final Credential credential =
                new Credential.Builder(account).setPassword(password).build();
        // On success the credential is remembered so that deleteCredential can remove it later.
        credentialsClient.save(credential).addOnCompleteListener(
            new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                		savedCredential = credential;
                    } else {
                        Exception exception = task.getException();
                        // A resolvable failure starts the system prompt with request code 9101 on
                        // getActivity(); other failures are dropped.
                        if (exception instanceof ResolvableApiException) {
                            // prompt the user to resolve
                            ResolvableApiException rae = (ResolvableApiException) exception;
                            try {
                                rae.startResolutionForResult(getActivity(), 9101);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("AccountMainFragment", "Failed to send resolution.", e);
                            }
                        }
                    }
                }
            });
	}
	
    /**
     * The sign-in activity is started from the main activity with request code 9001, which
     * onActivityResult here passes to handleSignInResult.
     */
    private void launchGoogleSignIn() {
       Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
       getMainActivity().startActivityForResult(signInIntent, 9001);
    }
    
	/**
	 * Requests the server logout first, then switches the UI to cloud mode, then clears the stored
	 * account by provider type. For a type matching none of the three providers, only the logout
	 * request and showCloudMode run.
	 */
	private void signOut() {
		clearAccountData();

		PreferenceStorage storage = new PreferenceStorage(getContext());
    	// When called from onViewCreated before the switches exist, showCloudMode returns at once
    	// without changing anything.
    	showCloudMode();
    	if (storage.getAccountType().equals(LoginProvider.GOOGLE.toString())) {
    		// With a connected client, the stored account is cleared in the sign-out callback;
    		// without a connection it is cleared at once. Both paths then run the same
    		// advanced-mode, navigation and refresh steps.
    		if (googleApiClient.isConnected()) {
	    		Auth.GoogleSignInApi.signOut(googleApiClient)
		    	.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
		    		 @Override
		    		 public void onResult(com.google.android.gms.common.api.Status result) {
		     			onSignedOut((com.google.android.gms.common.api.Status) result); 
		    	 }
		    	 public void onSignedOut(com.google.android.gms.common.api.Status status) {
						PreferenceStorage storage = new PreferenceStorage(getContext());
						storage.clearAccount();
		            	setAdvancedMode();
		            	if (closeAfterSignOut) {
		            		navigateBack();
		            	}
		            	
		            	refreshUi();
		    	 }
		    	});
    		} else {
				// Same steps as onSignedOut above, run right away because there is no connected
				// client to sign out of.
				storage.clearAccount();
            	setAdvancedMode();
            	if (closeAfterSignOut) {
            		navigateBack();
            	}
            	refreshUi();	    			
    		}
    	} else if (storage.getAccountType().equals(LoginProvider.NATIVE.toString())) {
    		// A password account also disables auto sign-in so the stored credential is not used
    		// again.
    		clearSavedCredential();
    		storage.clearAccount();
        	setAdvancedMode();
        	if (closeAfterSignOut) {
        		navigateBack();
        	}
        	refreshUi();	    			
    	} else if (storage.getAccountType().equals(LoginProvider.FACEBOOK.toString())) {
    		storage.clearAccount();
        	setAdvancedMode();
        	
    		// The Facebook SDK session is logged out after the local account is cleared.
    		LoginManager.getInstance().logOut();
        	if (closeAfterSignOut) {
        		navigateBack();
        	}
        	refreshUi();
    	}
	}

	/**
	 * Asks for confirmation only while cloud sync is checked; both paths set closeAfterSignOut, so
	 * a completed sign-out closes the screen.
	 */
	private void confirmSignOut() {
		if (cloudSwitch.isChecked()) {
		    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
			alert.setTitle(AppStrings.account);
			alert.setMessage(getString(AppStrings.disable_cloud_sync_confirmation));
			alert.setCancelable(false);
			
			alert.setPositiveButton(AppStrings.sign_out,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							closeAfterSignOut = true;
							signOut();
					    }
			});
			alert.setNegativeButton(AppStrings.cancel,
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					       }
			});
			alert.show();
		} else {
			closeAfterSignOut = true;
			signOut();
		}
	}
	
	// account, password
	private void loginWithPassword(final String account, final String password) {
	    // Same flow as signInWithEmail, but for a stored credential: there is no input validation
	    // and saveCredential is not called, and an error or an account-exists reply disables auto
	    // sign-in through clearSavedCredential.
	    new AsyncTask<Void, Void, Void>() {
	    	ProgressDialog progress = new ProgressDialog(getContext());
		    private Exception error;
		    String result;
		    private boolean alreadyExists = false;
			protected void onPreExecute() {
            	CrashLogger.logValue("asyncTask", 4);
		        progress.setMessage(getString(AppStrings.signing_in));
		        progress.setIndeterminate(true);
		        progress.show();
			}
			protected Void doInBackground(Void... params) {
				CrashLogger.logValue("asyncTask", 5);
            	try {
        			NetAccountApi api = NetAccountApi.getInstance();
                    // The stored credential's id and password go to the same native login call
                    // that the email form uses.
                    result = api.loginNativeAccount(getContext(), account, password);
				} catch (PaaNetAccountServerException ex) {
					try {
						if (ex.accountExists()) {
						    alreadyExists = true;
						} else {
							ex.printStackTrace();
							error = ex;
						}
					} catch (Exception e) {
						e.printStackTrace();
						error = e;
					}
				} catch (Exception e) {
					error = e;
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 6);
            	try {
            		progress.dismiss();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            	// An error shows a plain alert with no auth sign-out, after auto sign-in is
            	// disabled.
            	if (error != null) {
            		// clear the saved credential
            		clearSavedCredential();
        			showErrorDialog(error, true);
            	} else if (!alreadyExists) {
					PreferenceStorage storage = new PreferenceStorage(getContext());
	    			storage.setAccount(account, LoginProvider.NATIVE.toString(),
	    					this.result, "");
	    			Settings2 settings = getDataManager().getSettings();
	    			settings.setEmail(account);
	    			getDataManager().saveSettings(settings, false);
            		String message = getString(AppStrings.signed_in);
	    			emailField.getText().clear();
	    			passwordField.getText().clear();
	    			hideKeyboard();
	        		loadAccounts();

	        		Toast ts = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
					ts.setGravity(Gravity.CENTER, 0, 0);
		            ts.show();
	
					refreshUi();
						
					return;
            	} 
            	// Reached only when the account-exists flag is set, since the success branch
            	// returns.
            	if (alreadyExists) {
            		clearSavedCredential();
					// prompt and change to login
					hideKeyboard();
					showAccountExists(account);
            	}
            }
		}.execute();
	}

	/**
	 * Chooses the layout from whether a login is stored. Signed in, it shows the account menu
	 * group and account layout, with the native group and hidden provider info only for NATIVE
	 * accounts. Signed out, it shows the sign-in layout.
	 */
	private void refreshUi() {
		getMainActivity().refreshMenu();

		Toolbar toolbar = rootView.findViewById(IdResources.toolbar);
		
		String accountName;
		PreferenceStorage storage = new PreferenceStorage(getContext());
		accountName = storage.getAccountLogin();
		// A non-empty login means signed in; it is checked here for the menus and again below for
		// the layouts.
		if (accountName.length() > 0) {
			if (toolbar != null) {
				toolbar.getMenu().setGroupVisible(IdResources.account_menu_group, true);
				toolbar.getMenu().setGroupVisible(IdResources.signed_out_menu_group, false);
				toolbar.setTitle("");
			}
		} else {
			if (toolbar != null) {
				toolbar.getMenu().setGroupVisible(IdResources.account_menu_group, false);
				toolbar.getMenu().setGroupVisible(IdResources.native_account_menu_group, false);
				toolbar.getMenu().setGroupVisible(IdResources.signed_out_menu_group, true);
				toolbar.setTitle(AppStrings.account);
			}
			// hide the Google sign-in button on this device type
			DeviceType type = StatusResolver.getStatusFromResource(getContext());
			// Only NO_GMS is checked here, while saveCredential and deleteCredential also skip
			// NO_GMS_SECONDARY.
			if (type == DeviceType.NO_GMS && AppEditions.isRestricted(getContext())) {
				rootView.findViewById(IdResources.google_sign_in_button).setVisibility(View.GONE);
			}
		}
		
		if (accountName.length() > 0) {
			rootView.findViewById(IdResources.sign_in_layout).setVisibility(View.GONE);
			rootView.findViewById(IdResources.account_layout).setVisibility(View.VISIBLE);

			accountNameText.setText(getString(AppStrings.signed_in_as).concat(": ").concat(accountName));
			
			// The provider row is shown only for Google and Facebook accounts, with their display
			// name and icon.
			if (storage.getAccountType().equals(LoginProvider.NATIVE.toString())) {
				if (toolbar != null) {
					toolbar.getMenu().setGroupVisible(IdResources.native_account_menu_group, true);
				}
				// hide the provider info
				providerText.setVisibility(View.GONE);
				providerIcon.setVisibility(View.GONE);
			} else {
				if (toolbar != null) {
					toolbar.getMenu().setGroupVisible(IdResources.native_account_menu_group, false);
				}
				providerText.setVisibility(View.VISIBLE);
				providerIcon.setVisibility(View.VISIBLE);
				providerText.setText(getString(AppStrings.name_label).concat(": ").concat(storage.getAccountName()));
				
				if (storage.getAccountType().equals(LoginProvider.GOOGLE.toString())) {
					providerIcon.setImageResource(ResourceIds.ic_google);
				} else if (storage.getAccountType().equals(LoginProvider.FACEBOOK.toString())) {
					providerIcon.setImageResource(ResourceIds.ic_facebook);
				}
			}
			
			accountAdapter.refresh();
		} else {
			rootView.findViewById(IdResources.sign_in_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(IdResources.account_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the "W" dataset from local profiles. The first four document tokens are sent with
	 * it, and the returned last_change_timestamp is stored as a long. A missing or non-numeric
	 * value throws, and that is reported as an error. Cloud sync turned on stays on; the local
	 * switch ends in local mode.
	 */
	private void createCloudDataset(final boolean cloudSync) {
		// Reads profiles with their keys and flushes data on the UI thread before the upload task
		// starts.
		List profiles = getDataManager().getActiveProfilesWithKeys();
		getDataManager().flushData();

		new AsyncTask<Void, Void, Void>() {
		    ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
		    private Exception error;
		    HashMap response;
			protected Void doInBackground(Void... urls) {
				CrashLogger.logValue("asyncTask", 64);
            	try {
        			PreferenceStorage storage = new PreferenceStorage(getContext());
        			NetAccountApi api = NetAccountApi.getInstance();

    				String xml = XmlExporter.exportCyleViaAlt(profiles);
    				// As in uploadLocalData, the token array must hold at least four entries;
    				// fewer make the task fail with an exception.
    				String timestamps[] = getDataManager().getDocumentTokens();
    				response = api.addDocument(getContext(), storage.getAccountToken(), xml, "W", timestamps[0], timestamps[1], timestamps[2], timestamps[3]);
    				// The document has already been added when this parse runs, so a bad timestamp
    				// still reports an error afterwards.
    				storage.setCloudTimestamp(Long.parseLong((String) response.get("last_change_timestamp")));
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				CrashLogger.logValue("asyncTask", 65);
				try {
					progress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failure always lands in cloud mode, whatever cloudSync was.
				if (error != null) {
					showCloudMode();
        			showError(error);
				} else {
					if (cloudSync) {
						showCloudMode();
					} else {
						showLocalMode();
					}
					loadAccounts();
				}
			}
		}.execute();
	}
	
	/**
	 * Swipe-to-refresh reloads the list; loadAccounts stops the spinner on every path, including
	 * when nobody is signed in.
	 */
	@Override public void onRefresh() {
		loadAccounts();
	}

	/**
	 * Only read in onAttach, so it must be called before attach to suppress the automatic
	 * credential request.
	 */
	public void markReturnedFromLogin() {
		returnedFromLogin = true;
	}

	/**
	 * The intent is kept until onViewCreated processes it as a Google sign-in result.
	 */
	public void setPendingIntent(Intent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}
	
    /**
     * Also marks a resolution as started, so the credential request cannot open a second prompt.
     */
    public void setHintCredential(Credential credential) {
    	hintCredential = credential;
    	resolutionStarted = true;
    }

	/**
	 * Code 9001 carries a Google sign-in result and 9102 the credential chosen in the resolution
	 * prompt; every result, matched or not, is then passed to the Facebook callback manager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == 9001) {
	            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
	            handleSignInResult(result);
	    } else if (requestCode == 9102) {
	    	if (resultCode == Activity.RESULT_OK) {
    			Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                onCredentialRetrieved(credential);
	    	} else {
		    	Log.e("AccountMainFragment", "Credential Read: NOT OK");
	    	}
	    } 
	    // allow facebook sign in
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Left empty; the Google client built in onAttach registers the main activity as its failure
	 * listener, not this fragment.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Resets the per-attach flags and builds the Google sign-in client and credential objects,
	 * unless sign-in is unsupported.
	 */
	@Override public void onAttach(Context activity) {
		super.onAttach(activity);
        
		// A pending credential request is skipped only when markReturnedFromLogin was called
		// before this attach.
		if (!returnedFromLogin) {
			credentialRequestPending = true;
		}
		
		closeAfterSignOut = false;
		resolutionStarted = false;

		// for gms instances that do not support Google Play Services
		if (!isSignInSupported()) {
			// Without sign-in support, googleApiClient and credentialsClient stay null and the
			// credential request is never sent.
			return;
		}

        // Asks for the email and an ID token for the server client id, which handleSignInResult
        // sends to the server.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        		.requestEmail()
                .requestIdToken(getString(AppStrings.google_server_client_id))
                .build();
		// enableAutoManage ties the client to the main activity's lifecycle; onDestroy calls
		// stopAutoManage to release it.
		googleApiClient = new GoogleApiClient.Builder(getContext())
							.enableAutoManage(getMainActivity(), getMainActivity())
							.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
							.build();
		
    	// forceEnableSaveDialog is set on the client that saveCredential uses; onViewCreated
    	// builds the same client and request again.
    	CredentialsOptions credentialsOptions = new CredentialsOptions.Builder().forceEnableSaveDialog().build();
        credentialsClient = Credentials.getClient(getContext(), credentialsOptions);
        credentialRequest = new CredentialRequest.Builder().setPasswordLoginSupported(true).setAccountTypes("Cylevia").build();
	}

	public void onClick(View v) {
		// The Google and Facebook buttons set the auth wait 120000 ms (two minutes) ahead, during
		// which onResume skips its reload if a sync is required.
		if (v.getId() == IdResources.google_sign_in_button) {
			// Google sign in request
			// allow maximum of two minutes for sign in
			getAuthWait().setWaitUntil(System.currentTimeMillis() + 120000);
			launchGoogleSignIn();
		} else if (v.getId() == IdResources.register_button) {
			PasswordChangeFragment registerFragment = new PasswordChangeFragment();
			getMainActivity().showFragment(registerFragment, "ACCOUNT_REGISTER_TAG");
		} else if (v.getId() == IdResources.login_button) {
			signInWithEmail();
		} else if (v.getId() == IdResources.forgot_password_button) {
			ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
			getMainActivity().showFragment(forgotPasswordFragment, "ACCOUNT_FORGOT_PASSWORD_TAG");
		} else if (v.getId() == IdResources.upload_entries_button) {
			uploadAllEntries();
		} else if (v.getId() == IdResources.facebook_button) {
			// allow maximum of two minutes for sign in
			getAuthWait().setWaitUntil(System.currentTimeMillis() + 120000);
		} else if (v.getId() == IdResources.cloud_switch) {
			// Opens the cloud sync confirmation with the switch's current checked state.
			confirmCloudSync(cloudSwitch.isChecked());
		}
	}

	/**
	 * Handles the dataset context menu: 1002 restores and 1001 deletes, each after a confirmation
	 * dialog. Any other item, including the cancel item 3, falls through to super.
	 */
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) {
			final DatasetInfo dataset = (DatasetInfo) accountAdapter.getItem(info.position);
			if (item.getItemId() == 1002) {
				// restore dataset
				if (getDataManager().getSettings().isLocalOnly()) {
					// Restoring is refused in local-only mode, and the item then falls through to
					// super.
					AppUtils.showAlert(getContext(), null, getString(AppStrings.restore_unavailable_local_only));
					return super.onContextItemSelected(item);
				} else {
					String message = getString(AppStrings.restore_data_confirmation);
				    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
					alert.setMessage(message);
					alert.setPositiveButton(AppStrings.yes,
							new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									loadServerData(dataset.getDatasetId());
							    }
					});
					alert.setNegativeButton(AppStrings.no,
							new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								   }
					});
					alert.show();
				}
				return true;
			} else if (item.getItemId() == 1001) {
				// delete dataset
				String message = getString(AppStrings.delete_dataset_confirmation);
				// The delete warning follows the confirmation after two CR LF line breaks.
				message = message.concat("\r\n").concat("\r\n").concat(getString(AppStrings.delete_warning));
			    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
				alert.setMessage(message);
				alert.setPositiveButton(AppStrings.yes,
						new OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeAccount(dataset.getDatasetId());
						    }
				});
				alert.setNegativeButton(AppStrings.no,
						new OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						       }
				});
				alert.show();
				return true;
			}
		}
        return super.onContextItemSelected(item);		
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	/**
	 * A dataset with an empty id gets an unavailable header and only a Close item; any other
	 * dataset gets Restore, Delete and Cancel under a header that describes it.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info != null) {
			DatasetInfo dataset = (DatasetInfo) accountAdapter.getItem(info.position);
			String guid = dataset.getDatasetId();
			if (!guid.equals("")) {
				String message = getString(AppStrings.dataset_label).concat(": ").concat(accountAdapter.describeEntry(info.position));
				TextView header = new TextView(getContext());
				header.setText(message);
				header.setTextColor(getResources().getColor(android.R.color.black));
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);	
				header.setTypeface(null, Typeface.BOLD);
				header.setMaxLines(4);
				header.setPadding(24, 18, 24, 6);
				menu.setHeaderView(header);
			    menu.add(0, 1002, 1, AppStrings.restore);
			    menu.add(0, 1001, 2, AppStrings.delete);
			    menu.add(0, 3, 2, AppStrings.cancel);
			} else {
				String message = getString(AppStrings.dataset_unavailable).concat(System.getProperty("line.separator"));
				message = message.concat(getString(AppStrings.dataset_unavailable_details));
				TextView header = new TextView(getContext());
				header.setText(message);
				header.setTextColor(getResources().getColor(android.R.color.black));
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);	
				header.setTypeface(null, Typeface.BOLD);
				header.setMaxLines(4);
				header.setPadding(24, 18, 24, 6);
				menu.setHeaderView(header);
			    menu.add(0, 3, 2, AppStrings.close);
			}
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(MenuResources.account, menu);
	    // Runs refreshUi after inflating so that the menu group visibility matches the current
	    // sign-in state.
	    refreshUi();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.account_main, container, false);
		setHasOptionsMenu(true);
		// rootView is kept so that refreshUi can find the toolbar and layouts later.
		rootView = v;
		return v;
	}
	
	/**
	 * Stops auto-management and disconnects a connected Google client; nothing is done when it was
	 * never built.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		if (googleApiClient != null) {
			googleApiClient.stopAutoManage(getActivity());
        	if (googleApiClient.isConnected()) {
        		googleApiClient.disconnect();
        	}
		}
	}

	// Respond to menu item selection
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    // Every branch returns super's result, so no item is reported as consumed here.
	    int id = item.getItemId();
	    if (id == IdResources.menu_sign_out) {
			confirmSignOut();
	    } else if (id == IdResources.menu_delete_account) {
		    // Lists the backups with true as the last argument so that the confirmation can name
		    // the apps whose data will be lost; a listing error is ignored and the dialog still
		    // opens.
		    new AsyncTask<Void, Void, Void>() {
			    ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
			    private Exception error;
		    	// Stays null when listBackups throws, and the name loop below then adds nothing.
		    	List accounts = null;
				protected Void doInBackground(Void... urls) {
					CrashLogger.logValue("asyncTask", 52);
	            	try {
	        			PreferenceStorage storage = new PreferenceStorage(getContext());
	           			accounts = NetAccountApi.getInstance().listBackups(getContext(), storage.getAccountToken(), true);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					CrashLogger.logValue("asyncTask", 53);
					try {
						progress.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	List filtered = new ArrayList();
		        	// Each app name has " Pro" removed and is added once. For example "Notes Pro"
		        	// and "Notes" both become "Notes", which is listed one time.
		        	if (accounts != null) {
			    		for (int i = 0; i < accounts.size(); i++) {
			    			// get rid of the PRO labels from the client names
			    			if (!filtered.contains(
			    					((DatasetInfo) accounts.get(i)).getAppName().replace(" Pro", ""))) {
			    				filtered.add(((DatasetInfo) accounts.get(i)).getAppName().replace(" Pro", ""));
			    			}
			    		}
		        	}
		    		// Each name is preceded by a CR LF line break, so the list starts on a new
		    		// line after the heading text.
		    		String accountNames = "";
		    		for (int i = 0; i < filtered.size(); i++) {
		    			accountNames = accountNames.concat("\r\n").concat((String) filtered.get(i));
		    		}
					String message = getString(AppStrings.delete_account_apps).concat(accountNames).concat("\r\n").concat("\r\n");
					message = message.concat(getString(AppStrings.delete_warning)).concat("\r\n").concat("\r\n");
					message = message.concat(getString(AppStrings.delete_account_confirmation));

				    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext());
					alert.setMessage(message);
					alert.setPositiveButton(AppStrings.yes,
							new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									deleteAccount();
							    }
					});
					alert.setNegativeButton(AppStrings.no,
							new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
							       }
					});
					alert.show();
		        }
			}.execute();
			
	    } else if (id == IdResources.menu_change_password) {
	    	startActivity(new Intent(getContext(), com.dorsanex.AccountChangePasswordActivity.class));
	    } else if (id == IdResources.menu_account_settings) {
	    	startActivity(new Intent(getContext(), com.dorsanex.AccountSettingsActivity.class));
	    } else if (id == IdResources.menu_help ||
	    		id == IdResources.menu_info) {
    		IntroFragment introFragment = new IntroFragment();
			getMainActivity().showFragment(introFragment, "ACCOUNT_HELP_TAG");
    	}
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads once per start. While a sync is required and the auth wait has not expired it
	 * returns without clearing started, so a later resume reloads.
	 */
	public void onResume() {
		super.onResume();
		if (started) {
	    	if (getDataManager().isSyncRequired() && getAuthWait().isWaiting()) {
	    		return;
	    	}
	    	started = false;
	    	
			loadAccounts();
			refreshUi();
		}
	}
	
	/**
	 * Marks a new start so that the next onResume reloads the list and the UI.
	 */
	@Override public void onStart() {
		super.onStart();
		started = true;
	}

	/**
	 * Wires the views and may start a sign-in. The order matters: signOut runs before the switches
	 * are found, so its showCloudMode returns early, and the switches get their saved state before
	 * their listeners are attached.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(IdResources.account_main_layout).setBackgroundColor(getResources().getColor(ColorResources.account_background));
		
		Toolbar toolbar = view.findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.account);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final Button googleButton = (Button) view.findViewById(IdResources.google_sign_in_button);
		Button facebookButton =  (Button) view.findViewById(IdResources.facebook_button);
		
		// for gms instances that do not support Google Play Services
		if (!isSignInSupported()) {
			// Without sign-in support both provider buttons are hidden, and the credentials client
			// and Facebook callback are not created here.
			googleButton.setVisibility(View.GONE);
			facebookButton.setVisibility(View.GONE);
		} else {
			CredentialsOptions credentialsOptions = new CredentialsOptions.Builder().forceEnableSaveDialog().build();
			credentialsClient = Credentials.getClient(getContext(), credentialsOptions);
			credentialRequest = new CredentialRequest.Builder().setPasswordLoginSupported(true).setAccountTypes("Cylevia").build();
			
			GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		    		.requestEmail()
		            .requestIdToken(getString(AppStrings.google_server_client_id))
		            .build();
			
			// Facebook login results arrive through the CallbackManager that onActivityResult
			// feeds.
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager,
			    new FacebookCallback<LoginResult>() {
	
					@Override public void onSuccess(LoginResult loginResult) {
						// The Facebook access token string is sent to the server as the token for
						// the Facebook account.
						final String idToken = loginResult.getAccessToken().getToken();
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object, GraphResponse response) {
										try {
											// Builds the display name as first name, a space and
											// last name; any missing field throws, and the catch
											// then logs out of Facebook and refreshes.
											String name = object.getString("first_name").concat(" ").concat(object.getString("last_name"));
											String account = object.getString("email");
											signInWithFacebook(account, idToken, name);
										    } catch (Exception e) {
											    e.printStackTrace();
											    LoginManager.getInstance().logOut();
									    	    refreshUi();
										    }
									    }
							}); 
						Bundle parameters = new Bundle();
						// Requests only the three fields read in the callback above.
						parameters.putString("fields", "first_name, last_name, email");
						request.setParameters(parameters);
						request.executeAsync();
					}
					
					// Cancel and error callbacks are left empty, so the sign-in screen simply
					// stays as it is.
					@Override public void onCancel() {
					}
					
					@Override public void onError(FacebookException exception) {
					}
			});

		}
		
		PreferenceStorage storage = new PreferenceStorage(getContext());
		String accountName = storage.getAccountLogin();
		if (accountName.length() == 0) {
			// Signing out when no login is stored runs the server logout and the provider clean-up
			// while the switches are still unset.
			signOut();
		}
		
		emailField = (EditText) view.findViewById(IdResources.email_edit);
		passwordField = (EditText) view.findViewById(IdResources.password_edit);
	  
		cloudSwitch = (SwitchCompat) view.findViewById(IdResources.cloud_switch);
		cloudSwitch.setText(getString(AppStrings.cloud_sync).concat(" (").concat(getString(AppStrings.cloud_sync_note)).concat(")"));
		localSwitch = (SwitchCompat) view.findViewById(IdResources.local_switch);
		// Both switches take their checked state from the saved settings, and the cloud switch
		// stays hidden in local-only mode.
		Settings2 settings = getDataManager().getSettings();
		cloudSwitch.setChecked(settings.getCloudSync());
		localSwitch.setChecked(settings.isLocalOnly());
		if (settings.isLocalOnly()) {
			cloudSwitch.setVisibility(View.GONE);
		}
		
		// Listeners are attached only after the initial setChecked calls, so loading the saved
		// state opens no dialog.
		toggleLocalListener(true);
		toggleCloudListener(true);

		// connect account profile info
		providerText = (TextView) view.findViewById(IdResources.provider_text);
		accountNameText = (TextView) view.findViewById(IdResources.account_text);
		providerIcon = (ImageView) view.findViewById(IdResources.provider_icon);

		view.findViewById(IdResources.google_sign_in_button).setOnClickListener(this);
		view.findViewById(IdResources.register_button).setOnClickListener(this);
		view.findViewById(IdResources.login_button).setOnClickListener(this);
		view.findViewById(IdResources.forgot_password_button).setOnClickListener(this);
		view.findViewById(IdResources.upload_entries_button).setOnClickListener(this);
		view.findViewById(IdResources.facebook_button).setOnClickListener(this);
		
	    // The list shows the fetched backups, with the empty view showing status text while there
	    // are none.
	    listView = (ListView) view.findViewById(IdResources.dataset_list);
	    emptyView = (TextView) view.findViewById(android.R.id.empty);
	    listView.setEmptyView(emptyView);
	    accountAdapter = new HistoryAdapter(getContext());
	    
	    listView.setAdapter(accountAdapter);
		
		registerForContextMenu(listView);
		// A tap opens the same context menu as a long press.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	view.showContextMenu();
		    }
		});

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(IdResources.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
		
		// Reset for each new view, so a dialog flag left over from an earlier view does not block
		// the auth dialog.
		dialogShowing = false;
		
	    // A pending Google result is handled first and disables the automatic credential request.
	    if (pendingIntent != null) {
	    	credentialRequestPending = false;
    		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(pendingIntent);
    		pendingIntent = null;
    		handleSignInResult(result);
	    }
	    
	    // The automatic credential flow runs only when no login is stored.
	    if (accountName.length() == 0) {
	    	DeviceType type = StatusResolver.getStatusFromResource(getContext());
	    	if (type == DeviceType.NO_GMS && AppEditions.isRestricted(getContext())) {
	    		credentialRequestPending = false;
	    	}
	    	// A hint credential signs in directly, without sending a credential request.
	    	if (hintCredential != null) {
	    		onCredentialRetrieved(hintCredential);
	    	} else {
		    	if (credentialRequestPending) {
		    		if (credentialsClient != null) {
			    		credentialRequestPending = false;
		    			// A successful request signs in with the returned credential.
		    			// SIGN_IN_REQUIRED is ignored, another resolvable failure opens the picker
		    			// with code 9102 unless one was already started, and other API failures
		    			// are only logged.
		    			credentialsClient.request(credentialRequest).addOnCompleteListener(new OnCompleteListener() {
		                	@Override
		                	public void onComplete(Task task) {
		             	        if (task.isSuccessful()) {
		        	        		CredentialRequestResponse response = (CredentialRequestResponse) task.getResult();
		        	        		Credential credential = response.getCredential();
		        	        		onCredentialRetrieved(credential);
		        	        		return;
		        	            } else {
		                            Exception exception = task.getException();
		                            if (exception instanceof ResolvableApiException) {
		                            	ResolvableApiException rae = (ResolvableApiException) exception; 
		                                if (rae.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
		                                	return;
		                                }
		                                if (!resolutionStarted) {
		                                	startResolution(rae, 9102);
		                                }
		                            } else if (exception instanceof ApiException) {
		                                Log.e("AccountMainFragment", "Unsuccessful credential request.", exception);
		                                ApiException ae = (ApiException) exception;
		                                ae.getStatusCode();
		                            }
		        	            }
		                    }
		                });
		    		}
		    	}		    		
	    	}
	    }
	}	
}
