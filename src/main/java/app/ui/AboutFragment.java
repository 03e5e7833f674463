/*
 * Builds the about screen. It sets the toolbar, the line with the app name and version, a list of
 * feature rows, a FAQ link and two striped bands. Every feature row goes through bindRow, and the
 * three small helpers feed it either a resource string or ready-made text, a pro flag and an
 * optional count. Rows flagged as pro get a suffix and are hidden when the device status resolves
 * to PRO_UNAVAILABLE. onViewCreated does all the binding after onCreateView has stored the
 * inflated layout in rootView, which is the view bindRow searches.
 */
package app.ui;

import app.format.ServerAddress;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.format.AppEditions;
import app.format.AppUtils;
import app.format.StatusResolver;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.view.StripedDrawable;
import app.market.DeviceType;

public class AboutFragment extends BaseFragment {

    /**
     * Passes a count of 0, so this row gets no count suffix.
     */
    private void bindRowRes(int rowId, int stringId, boolean pro) {
        bindRowResWithCount(rowId, stringId, pro, 0);
    }

    private void bindRowResWithCount(int rowId, int stringId, boolean pro, int count) {
        bindRow(rowId, getString(stringId), pro, count);
    }

    /**
     * Used for a row whose text is built at the call site instead of coming from one resource.
     */
    private void bindRowText(int rowId, String text, boolean pro) {
        bindRow(rowId, text, pro, 0);
    }

    /**
     * Finds the row in rootView, so it works only after onCreateView has assigned that field.
     */
    private void bindRow(int rowId, String text, boolean pro, int count) {

        TextView textView = (TextView) rootView.findViewById(rowId);

        // Removes every hyphen and adds a dash prefix. For example, "Multi-profile" becomes "-
        // Multiprofile".
        text = "- ".concat(text.replace("-", ""));

        // A count of zero or less adds nothing. A count of 10 turns "- Notes" into "- Notes (10)".
        if (count > 0) {
            text += " (" + count + ")";
        }

        // The pro label is added after any count, so a pro row with count 2 reads "... (2)"
        // followed by the pro label.
        if (pro) {
            text += " (CyleVia Pro)";
        }

        textView.setText(text);

        // A pro row still gets its text, but it is set to GONE when the resolved status is
        // PRO_UNAVAILABLE. Rows that are not pro are never hidden.
        if (pro && StatusResolver.getStatusFromResource(getContext()) == DeviceType.PRO_UNAVAILABLE) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in rootView so that bindRow can find the rows by id.
        rootView = inflater.inflate(LayoutIds.about, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppEditions.getAppName(getContext()) + " - " + getString(AppStrings.about));

        getMainActivity().setSupportActionBar(toolbar);
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView appInfoView = (TextView) view.findViewById(IdResources.appInfoText);
        appInfoView.setText(
            AppEditions.getAppName(getContext()) +
                " " +
                AppUtils.getAppVersionLabel(getContext())
        );

        // Rows 1 to 15 are never hidden. Rows 11 and 12 carry counts of 10 and 1.
        bindRowRes(IdResources.featureRow1, AppStrings.feature1, false);

        bindRowRes(IdResources.featureRow2, AppStrings.feature2, false);
        bindRowRes(IdResources.featureRow3, AppStrings.feature3, false);
        bindRowRes(IdResources.featureRow4, AppStrings.feature4, false);
        bindRowRes(IdResources.featureRow5, AppStrings.feature5, false);
        bindRowRes(IdResources.featureRow6, AppStrings.feature6, false);
        bindRowRes(IdResources.featureRow7, AppStrings.feature7, false);
        bindRowRes(IdResources.featureRow8, AppStrings.feature8, false);
        bindRowRes(IdResources.featureRow9, AppStrings.feature9, false);
        bindRowRes(IdResources.featureRow10, AppStrings.feature10, false);
        bindRowResWithCount(IdResources.featureRow11, AppStrings.feature11, false, 10);
        bindRowResWithCount(IdResources.featureRow12, AppStrings.feature12, false, 1);
	bindRowRes(IdResources.featureRow13, AppStrings.feature13, false);
        bindRowRes(IdResources.featureRow14, AppStrings.feature14, false);
        bindRowRes(IdResources.featureRow15, AppStrings.feature15, false);

        // Rows 16 to 25 are pro rows, so they all disappear together when pro is unavailable.
        bindRowRes(IdResources.featureRow16, AppStrings.feature16, true);
        bindRowRes(IdResources.featureRow17, AppStrings.feature17, true);
        // Uses the feature12 string again, this time with count 2 and as a pro row, unlike free
        // row 12 with count 1.
        bindRowResWithCount(IdResources.featureRow18, AppStrings.feature12, true, 2);
        bindRowRes(IdResources.featureRow19, AppStrings.feature18, true);
        // Joins three strings with " + ". The hyphen stripping in bindRow applies to the whole
        // joined text.
        bindRowText(IdResources.featureRow20, getString(AppStrings.feature15) + " + " +
            getString(AppStrings.feature19) + " + " +
            getString(AppStrings.feature20), true);
        bindRowRes(IdResources.featureRow21, AppStrings.feature21, true);
        bindRowRes(IdResources.featureRow22, AppStrings.feature22, true);
        bindRowRes(IdResources.featureRow23, AppStrings.feature23, true);
        bindRowRes(IdResources.featureRow24, AppStrings.feature24, true);
        bindRowResWithCount(IdResources.featureRow25, AppStrings.feature25, true, 30);

        View linkView = view.findViewById(IdResources.faqLink);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is passed through ServerAddress.resolve before parsing. Whatever app
                // handles ACTION_VIEW for the resulting URI opens it.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ServerAddress.resolve("https://www.cycle-app.example/faq")));
                startActivity(viewIntent);
            }
        });

        // One local variable serves both the header and the footer. Each gets its own
        // StripedDrawable with the same flag.
        ImageView appIcon = (ImageView) view.findViewById(IdResources.headerStripe);
        appIcon.setBackgroundDrawable(new StripedDrawable(getContext(), true));

        appIcon = (ImageView) view.findViewById(IdResources.footerStripe);
        appIcon.setBackgroundDrawable(new StripedDrawable(getContext(), true));

        // Called last, once every view above has been set up.
        finishViewSetup();
    }
}
