/*
 * Edits the cervical mucus entry for one calendar day. The caller sets the day with setDay before
 * the fragment is shown, since menu creation and view setup both read it from the shared
 * CalendarModel. onViewCreated builds a CervicalMucusView prefilled with any stored value. The
 * toolbar's save and delete actions then replace or remove that entry and hand control back to the
 * navigation.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.cycle.CalendarDate;
import app.cycle.MucusSelection;
import app.cycle2.CalendarModel;
import dialog.AlertDialogBuilder;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.view.CervicalMucusView;

public class CervicalMucusFragment extends BaseFragment {
    /**
     * Day being edited; it is null until setDay is called, and every model lookup in this fragment
     * is keyed on it.
     */
    private CalendarDate day;
    private CervicalMucusView cervicalMucusView;

    /**
     * Only the yes button touches the model, and it closes the screen even when nothing was stored
     * for the day. No dismisses the dialog and leaves the editor open.
     */
    public void showDeleteDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
        alertDialogBuilder.setMessage(AppStrings.delete_confirmation);
        alertDialogBuilder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                CalendarModel calendarModel = getCalendarModel();
                if (calendarModel.hasCervicalMucus(day)) {
                    calendarModel.deleteCervicalMucus(day);
                }
                getNavigation().closeAfterDelete();
            }
        });
        alertDialogBuilder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void saveCervicalMucus() {
        CalendarModel calendarModel = getCalendarModel();
        // Any stored entry is removed first, so the save replaces it rather than adding a second
        // entry for the same day.
        if (calendarModel.hasCervicalMucus(day)) {
            calendarModel.deleteCervicalMucus(day);
        }
        MucusSelection mucusSelection = this.cervicalMucusView.getCervicalMucus();
        // With nothing selected the day ends up with no entry at all, so saving an empty view acts
        // as a delete without the confirmation dialog.
        if (mucusSelection.hasSelection()) {
            calendarModel.addCervicalMucus(day, mucusSelection);
        }
         getNavigation().closeAfterSave();
    }

    public void setDay(CalendarDate day) {
        this.day = day;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.save_delete, menu);
        // The delete action is hidden when the day has no stored entry, since there is nothing to
        // remove.
        if (!getCalendarModel().hasCervicalMucus(day)) {
            menu.setGroupVisible(IdResources.delete_group, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.cervical_mucus, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdResources.action_save) {
            saveCervicalMucus();
        } else if (id == IdResources.action_delete) {
            showDeleteDialog();
        }
        // The superclass result is returned even after save or delete has handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.main_layout).setBackgroundColor(getResources().getColor(ColorResources.background));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.cervical_mucus);
        getAppActivity().setSupportActionBar(toolbar);
        getAppActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CalendarModel calendarModel = getCalendarModel();
        // The view is built in code from the model's selected feature and added into the
        // placeholder container from the layout.
        cervicalMucusView = new CervicalMucusView(getContext(), calendarModel.getSelectedFeature());
        ViewGroup container = (ViewGroup) view.findViewById(IdResources.cervical_mucus_container);
        container.addView(cervicalMucusView);

        // The view is prefilled only when an entry exists, so a new day starts with the view's
        // default selection.
        if (calendarModel.hasCervicalMucus(day)) {
            cervicalMucusView.setCervicalMucus(calendarModel.getCervicalMucusValue(day));
        }

        setupLayout();
    }
}
