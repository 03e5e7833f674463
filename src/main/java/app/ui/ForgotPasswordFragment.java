/*
 * Sends a password-reset request for an email address. Clicking the reset button validates the
 * address first. An AsyncTask then shows a progress dialog, calls NetAccountApi on a background
 * thread and returns an error string that is empty on success. onPostExecute closes the progress
 * dialog and then shows either a localized error alert or a non-cancellable confirmation whose
 * button closes the screen.
 */
package app.ui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import app.cycle.ServerError;
import app.data.model.NetAccountApi;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.EmailUtils;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailInput;

    /**
     * An invalid address stops here with an alert, and no request is made.
     */
    private void requestPasswordReset() {
        final String email = emailInput.getText().toString();

        if (!EmailUtils.isValidEmail(email)) {

            AppUtils.showAlert(getContext(), null, getString(AppStrings.invalidEmail));

        } else {

            // Returns error text instead of throwing, so the main thread decides what to show
            // based on a single string.
            new AsyncTask<Void, Void, String>() {

                private ProgressDialog progressDialog;

                {
                    // Runs in the instance initializer, that is, when the task is constructed on
                    // the main thread and before execute starts the background work.
                    progressDialog = ProgressDialog.show(getContext(), "", getString(AppStrings.pleaseWait), true);
                }

                @Override
                protected String doInBackground(Void... unused) {
                    // Logged before the request. onPostExecute logs a second value, so the crash
                    // log shows whether the result came back.
                    CrashLogger.logValue("asyncTask", 116);

                    // An empty string tells onPostExecute the request succeeded.
                    String errorMessage = "";

                    try {

                        NetAccountApi.getInstance().requestPasswordReset(getContext(), email);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Server and other errors are treated the same way: the message, or the
                        // exception's description when it has none.
                        errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    }

                    return errorMessage;
                }

                protected void onPostExecute(String errorMessage) {

                    CrashLogger.logValue("asyncTask", 117);

                    try {
                        // Guarded so that an exception while closing the progress dialog does not
                        // stop the result from being handled.
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the fragment detached while the request ran, no alert or dialog is shown.
                    if (getContext() == null) {
                        return;
                    }

                    // An exception without a message arrives as its class name, so any failure
                    // is non-empty here.
                    if (errorMessage.length() > 0) {

                        String title = null;
                        // The raw error text is mapped through ServerError.getMessage before
                        // display. The title stays null.
                        String message = ServerError.getMessage(getContext(), errorMessage);
                        AppUtils.showAlert(getContext(), title, message);

                    } else {

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                        builder.setTitle(AppStrings.passwordResetTitle);
                        builder.setMessage(AppStrings.passwordResetMessage);
                        // Not cancellable, so the screen closes only through the done button.
                        builder.setCancelable(false);
                        builder.setPositiveButton(AppStrings.done, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // prepareToClose runs before close.
                                prepareToClose();
                                close();
                            }
                        });
                        builder.show();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View view) {

        // The id is checked, so a click from any other view routed here does nothing.
        if (view.getId() == IdResources.resetButton) {
            requestPasswordReset();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.forgotPassword, container, false);

        setHasOptionsMenu(true);
        rootView = v;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(getString(AppStrings.forgotPassword));

        getMainActivity().setSupportActionBar(toolbar);
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailInput = (EditText) view.findViewById(IdResources.resetEmailEdit);

        // The fragment itself is the click listener; see onClick.
        view.findViewById(IdResources.resetButton).setOnClickListener(this);
    }
}
