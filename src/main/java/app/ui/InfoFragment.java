/*
 * Builds a fixed feature-list screen. After the layout is inflated, each numbered feature text
 * view has every dash removed from its layout text and gets a plus sign in front. Two of these
 * lines also get a literal count appended. One line is not taken from the layout at all: it is
 * composed from three string resources. The upgrade button passes the current context to
 * StoreLauncher to open the store page.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.format.StoreLauncher;
import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class InfoFragment extends BaseFragment {

    private Context context;
    private View rootView;

    /**
     * Removed from each feature text wherever it occurs, not only at the start.
     */
    private static final String DASH = "-";

    public InfoFragment() {
    }

    public void refresh() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.proVersion, container, false);
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ((Toolbar) view.findViewById(IdResources.toolbar));
        // Passes the string resource id directly, and Toolbar resolves it to the text.
        toolbar.setTitle(AppStrings.proVersion);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView viewText = (TextView) view.findViewById(IdResources.featureText6);
        // For layout text "-Export" this gives "+ Export". A text with an inner dash, such as
        // "Pre-set", becomes "+ Preset", because replace removes every dash.
        viewText.setText("+ " + viewText.getText().toString().replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.featureText7);
        viewText.setText("+ " + viewText.getText().toString().replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.featureText8);
        // Same rewrite as the other features, with the literal " (2)" appended after the dashes
        // are removed.
        viewText.setText("+ " + viewText.getText().toString()
                .replace(DASH, "") + " (2)");

        viewText = (TextView) view.findViewById(IdResources.featureText9);
        viewText.setText("+ " + viewText.getText().toString().replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.combinedFeatureText);
        // Built entirely from resources rather than the layout text. For combinedFeature A and its
        // two parts B and C it gives "+ A (B+C)".
        viewText.setText("+ " + getString(AppStrings.combinedFeature) + " " + "(" + getString(AppStrings.combinedFeatureFirstPart)
                + "+" + getString(AppStrings.combinedFeatureSecondPart) + ")");

        viewText = (TextView) view.findViewById(IdResources.featureText1);
        viewText.setText("+ " + viewText.getText().toString()
                .replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.featureText2);
        viewText.setText("+ " + viewText.getText().toString()
                .replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.featureText3);
        viewText.setText("+ " + viewText.getText().toString()
                .replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.featureText4);
        viewText.setText("+ " + viewText.getText().toString()
                .replace(DASH, ""));

        viewText = (TextView) view.findViewById(IdResources.featureText5);
        // Same rewrite, with the literal " (30)" appended.
        viewText.setText("+ " + viewText.getText().toString()
                .replace(DASH, "") + " (30)");

        View upgradeButton = view.findViewById(IdResources.upgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the store page is left to StoreLauncher; this screen only supplies the
                // context at click time.
                StoreLauncher.openStorePage(getContext());
            }
        });
    }
}
