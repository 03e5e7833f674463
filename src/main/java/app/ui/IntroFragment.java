/*
 * Shows the introduction screen: a toolbar with its own menu and up navigation, three numbered
 * instruction steps with images, and a backup and restore hint. onCreateView turns on the options
 * menu, whose one action goes to onToolbarAction. The whole step block is hidden when
 * shouldShowSteps returns false.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

public class IntroFragment extends BaseFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflates the intro menu into the toolbar after any items added by the superclass.
        menuInflater.inflate(MenuResources.introMenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.introFragment, container, false);
        // Without this, onCreateOptionsMenu is not called and the intro menu never appears.
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.introMenuAction) {
            onToolbarAction();
        }
        // Every item, including the intro action, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.introBackground).setBackgroundColor(getResources().getColor(ColorResources.introBackground));

        Toolbar tb = (Toolbar) view.findViewById(IdResources.toolbar);
        tb.setTitle(AppStrings.introTitle);
        // The toolbar must become the support action bar before getSupportActionBar can enable its
        // up button.
        getCompatActivity().setSupportActionBar(tb);

        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView introStep1 = (TextView) view.findViewById(IdResources.introStep1Text);
        // Numbers are prefixed to the layout's own text, e.g. a step text "X" becomes "1) X"; this
        // happens even when the steps are hidden below.
        introStep1.setText("1) " + introStep1.getText());

        TextView introStep2 = (TextView) view.findViewById(IdResources.introStep2Text);
        introStep2.setText("2) " + introStep2.getText());

        TextView introStep3 = (TextView) view.findViewById(IdResources.introStep3Text);
        introStep3.setText("3) " + introStep3.getText());

        TextView backUpRestoreText = (TextView) view.findViewById(IdResources.backupRestoreText);
        // Joins the label, a colon and the start and end of the hint, separated by single spaces.
        backUpRestoreText.setText(getString(AppStrings.backupRestore) + ": " + getString(AppStrings.backupRestoreHintStart) + " " + getString(AppStrings.backupRestoreHintEnd));

        // Hides the header, all three step images and texts, and the footer together, so no
        // partial step block remains.
        if (!shouldShowSteps()) {
            view.findViewById(IdResources.introStepsHeader).setVisibility(View.GONE);
            view.findViewById(IdResources.introStep1Image).setVisibility(View.GONE);
            view.findViewById(IdResources.introStep1Text).setVisibility(View.GONE);
            view.findViewById(IdResources.introStep2Image).setVisibility(View.GONE);
            view.findViewById(IdResources.introStep2Text).setVisibility(View.GONE);
            view.findViewById(IdResources.introStep3Text).setVisibility(View.GONE);
            view.findViewById(IdResources.introStep3Image).setVisibility(View.GONE);
            view.findViewById(IdResources.introStepsFooter).setVisibility(View.GONE);
        }
    }
}
