/*
 * Edits the app's password setting. A checkbox turns protection on or off, two fields take the
 * password and its confirmation, and read-only text shows the recovery email and recovery advice.
 * onViewCreated fills the fields from the stored settings and builds the advice from whether an
 * email and an account login exist. savePassword validates the fields, stores them, starts a
 * background cloud sync, notifies listeners and closes. Because the checkbox listener empties both
 * fields on every toggle, turning protection off and saving stores an empty password.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.cycle.Settings2;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import app.format.StringUtils;
import com.dorsanex.AppStrings;
import com.dorsanex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PasswordFragment extends BaseFragment {

    private CheckBox protectCheck;

    private EditText passwordField;

    private EditText confirmField;

    private EditText hintField;

    private TextView infoText;

    private TextView forgotText;

    private TextView recoveryText;

    /**
     * Shows or hides everything except the checkbox as one group, so the checkbox always stays
     * available to bring the group back.
     */
    private void setFieldsVisible(final boolean visible) {

        int visibility = View.VISIBLE;
        if (!visible) {
            visibility = View.GONE;
        }

        passwordField.setVisibility(visibility);
        confirmField.setVisibility(visibility);
        infoText.setVisibility(visibility);
        hintField.setVisibility(visibility);
        forgotText.setVisibility(visibility);
        recoveryText.setVisibility(visibility);
    }

    public void savePassword() {
        // Both entries are lowercased and trimmed before they are compared and stored, so "Secret
        // " and "secret" match and are saved as "secret".
        String newPassword = passwordField.getText().toString().toLowerCase().trim();
        String newConfirm = confirmField.getText().toString().toLowerCase().trim();

        // A mismatch shows a dialog and returns before anything is written. The OK button only
        // cancels the dialog and leaves the typed values in place.
        if (!newPassword.equals(newConfirm)) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
            alertDialogBuilder.setMessage(getString(AppStrings.PASSWORDS_DO_NOT_MATCH));
            alertDialogBuilder.setNeutralButton(AppStrings.OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
            return;
        }

        // An empty password is refused only while protection is checked. With it unchecked, the
        // checkbox listener has already emptied both fields, so an empty password is saved.
        if (protectCheck.isChecked()) {
            if (newPassword.length() == 0) {
                AppUtils.showAlert(getContext(), null, getString(AppStrings.PASSWORD_REQUIRED));
                return;
            }
        }

        // The new settings are stored before the background sync starts. Listeners are notified
        // after that, and close runs last.
        Settings2 settings = getCalendarModel().getSettings();
        settings.setPassword(newPassword);
        getCalendarModel().setSettings(settings, false);
        getCloudSyncer().syncInBackground();
        notifyPasswordChanged();
        close();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_password, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_password) {
            savePassword();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View parent = view.findViewById(R.id.main_content);
        parent.setBackgroundColor(getResources().getColor(R.color.main_background));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(AppStrings.PASSWORD);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        protectCheck = view.findViewById(R.id.protect_check);
        passwordField = view.findViewById(R.id.password);
        confirmField = view.findViewById(R.id.confirm);
        infoText = view.findViewById(R.id.info);
        forgotText = view.findViewById(R.id.forgot_password_view);
        recoveryText = view.findViewById(R.id.password_recovery_view);
        hintField = view.findViewById(R.id.hint);

        Settings2 settings = getCalendarModel().getSettings();
        // Both fields start with the stored password, so saving without edits passes the match
        // check and keeps the password.
        passwordField.setText(settings.getPassword());
        confirmField.setText(settings.getPassword());

        if (StringUtils.isBlank(settings.getEmail())) {
            // Read-only summary of the recovery email: the label, a line break, then the address
            // or a not-specified text.
            hintField.setText(getString(AppStrings.EMAIL).concat(":").concat(
                    System.getProperty("line.separator")).concat(getString(AppStrings.NOT_SPECIFIED)));
        } else {
            hintField.setText(getString(AppStrings.EMAIL).concat(":").concat(
                    System.getProperty("line.separator")).concat(settings.getEmail()));
        }
        hintField.setEnabled(false);

        String textAppendix = "";

        // Character offsets of the navigation path inside textAppendix. They stay 0 when no path
        // is appended, and that later suppresses the span.
        int noBackupEmailBegin = 0;
        int noBackupEmailEnd = 0;

        PreferenceStorage storage = new PreferenceStorage(getContext());

        // Three cases build the advice: no email and no account login, an email but no login, and
        // both present. In the first two the navigation path is appended last and its offsets are
        // recorded; for example, a 40-character prefix followed by a 25-character path gives begin
        // 40 and end 65. No email but a login matches no branch and leaves the text empty.
        if (StringUtils.isBlank(settings.getEmail()) && StringUtils.isBlank(
                storage.getAccountLogin())) {
            textAppendix = getString(AppStrings.BACKUP_WARNING).concat(
                    System.getProperty("line.separator")).concat(getString(AppStrings.PASSWORD_RECOVERY_INFO)).concat(" ");
            noBackupEmailBegin = textAppendix.length();
            textAppendix = textAppendix.concat(getString(AppStrings.NAVIGATION_SECTION)).concat(" -> ").concat(
                    getString(AppStrings.NAVIGATION_ITEM));
            noBackupEmailEnd = textAppendix.length();
        } else if (!StringUtils.isBlank(settings.getEmail()) && StringUtils.isBlank(
                storage.getAccountLogin())) {
            textAppendix = getString(AppStrings.EMAIL_RECOVERY_INFO).concat(
                    System.getProperty("line.separator")).concat(getString(
                    AppStrings.BACKUP_WARNING)).concat(System.getProperty("line.separator")).concat(getString(
                    AppStrings.PASSWORD_RECOVERY_INFO)).concat(" ");
            noBackupEmailBegin = textAppendix.length();
            textAppendix = textAppendix.concat(getString(AppStrings.NAVIGATION_SECTION)).concat(" -> ").concat(
                    getString(AppStrings.NAVIGATION_ITEM));
            noBackupEmailEnd = textAppendix.length();
        } else if (!StringUtils.isBlank(settings.getEmail()) && !StringUtils.isBlank(
                storage.getAccountLogin())) {
            textAppendix = getString(AppStrings.PASSWORD_RECOVERY_INFO);
        }

        SpannableString ss = new SpannableString(textAppendix);
        // Styles the navigation path like a link; tapping it does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View textView) {

            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);

            }
        };

        // Applied only when offsets were recorded. For the empty text or the recovery-only text
        // both offsets are 0.
        if (noBackupEmailBegin > 0 && noBackupEmailEnd > 0) {
            ss.setSpan(clickableSpan, noBackupEmailBegin, noBackupEmailEnd, 33);
        }
        infoText.setText(ss);
        // LinkMovementMethod is what delivers taps to a ClickableSpan. The transparent highlight
        // hides the colour flash when the span is pressed.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        infoText.setHighlightColor(Color.TRANSPARENT);

        // The initial check state follows whether a password is stored. It is set before the
        // listener is attached, so this change made in code does not trigger the clearing below.
        protectCheck.setChecked(passwordField.getText().length() > 0);
        setFieldsVisible(passwordField.getText().length() > 0);

        protectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Every toggle, on or off, wipes both fields, so turning protection back on means
                // typing the password again.
                passwordField.setText("");
                confirmField.setText("");
                setFieldsVisible(isChecked);
            }
        });
    }

}
