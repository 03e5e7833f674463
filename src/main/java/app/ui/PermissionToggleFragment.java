/*
 * Screen with one checkbox and a save menu item. Save calls saveSetting, which, when the box is
 * ticked, first makes sure the storage permission is held. The permission answer arrives in
 * onRequestPermissionsResult, which either runs saveSetting again or unticks the box and shows the
 * rationale. A completed save writes the flag into Settings2 and navigates back. The checkbox is
 * filled from the stored settings in onViewCreated, so it exists before any save can run.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import app.cycle.Settings2;
import permission.PermissionHelper;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

/**
 * Single checkbox screen for the automatic backup to the device's storage (Settings2
 * automaticBackupSdCard). Switching it on asks for the storage permission first, like the
 * manual backup of BackupFragment. Only the flag is kept here: no code in this tree runs an
 * automatic backup yet.
 */
public class PermissionToggleFragment extends BaseFragment {

  private CheckBox checkBox;

  /**
   * Saves the flag and leaves the screen; switched on without the permission, the permission is
   * requested and the save runs again from onRequestPermissionsResult.
   */
  public void saveSetting() {
    // Switching off never needs the permission, so only a ticked box can be held back here.
    if (checkBox.isChecked() && !PermissionHelper.hasPermission(PermissionHelper.STORAGE, getActivity())) {
      PermissionHelper.requestPermission(PermissionHelper.STORAGE, this);
      return;
    }
    Settings2 settings = getModel().getSettings();
    settings.setAutomaticBackupSdCard(checkBox.isChecked());
    // Read-modify-write of the whole Settings2 object, so every other setting keeps its stored
    // value.
    getModel().setSettings(settings, false);
    navigateBack();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.save, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_permission_toggle, container, false);
    // Without this call the save item inflated in onCreateOptionsMenu would not appear.
    setHasOptionsMenu(true);
    rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == IdResources.actionSave) {
      saveSetting();
    }
    // The superclass still sees every item, including save, after it has been handled here.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
    if (code == PermissionHelper.STORAGE) {
      // An empty result array, as when the request is interrupted, counts as a refusal.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        saveSetting();
      } else {
        // Unticking keeps the box in line with the flag that was not saved; the screen stays open.
        checkBox.setChecked(false);
        app.format.AppUtils.showAlert(getContext(), "Error",
            PermissionHelper.permissionRationale(PermissionHelper.STORAGE, getContext()));
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(IdResources.main_layout)
        .setBackgroundColor(getResources().getColor(ColorResources.screen_background));
    Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.automatic_backup);
    getBaseActivity().setSupportActionBar(toolbar);
    getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    checkBox = (CheckBox) view.findViewById(IdResources.automatic_backup_check);
    checkBox.setChecked(getModel().getSettings().getAutomaticBackupSdCard());
  }
}
