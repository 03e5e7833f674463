/*
 * Activity without a layout. onCreate writes the PDF into the cache directory, shares it through a
 * FileProvider URI in a chooser, and finishes at once. writeOverview lays out one text line per
 * recorded cycle after a title line. If writing fails, the error is logged and the activity
 * finishes without sharing anything.
 */
package com.dorsanex;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.cycle.DateRange;
import app.format.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Charts, "Send PDF overview" (NotificationAction.CYCLE_OVERVIEW): writes the recorded cycles, one
 * line each as the cycle list shows them, into a PDF and hands it to a sending app.
 */
public class CycleOverviewActivity extends GenericAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(new File(getCacheDir(), "overview"), "cycle_overview.pdf");
        try {
            writeOverview(file);
            // The authority is the package name plus ".files" and must match the FileProvider
            // declared for the app.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/pdf");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.putExtra(Intent.EXTRA_SUBJECT, getString(AppStrings.send_pdf));
            // Lets the receiving app read the content URI through the granted permission.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(AppStrings.send_pdf)));
        } catch (IOException e) {
            Log.e("CycleOverviewActivity", "overview not written", e);
        }
        finish();
    }

    /** A4 pages of 50 lines: the title, then a cycle a line. */
    private void writeOverview(File file) throws IOException {
        List<DateRange> cycles = getDataStore().getRecordsList();
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();
        paint.setTextSize(12);
        PdfDocument.Page page = null;
        for (int line = 0; line <= cycles.size(); line++) {
            if (line % 50 == 0) {
                if (page != null) {
                    document.finishPage(page);
                }
                page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, line / 50 + 1).create());
            }
            String text = getString(AppStrings.cycles);
            if (line > 0) {
                DateRange cycle = cycles.get(line - 1);
                text = AppUtils.formatDateSystem(this, cycle.getStart()) + " - ";
                // A cycle without an end shows only its start date and a dash.
                if (cycle.getEnd() != null) {
                    text += AppUtils.formatDateSystem(this, cycle.getEnd()) + " (" + cycle.getDayCount() + " " + getString(Strings.days) + ")";
                }
            }
            // Lines are 15 points apart from y=50, so the 50th line on a page sits at
            // 50+49*15=785, inside the 842-point page height.
            page.getCanvas().drawText(text, 40, 50 + (line % 50) * 15, paint);
        }
        document.finishPage(page);
        // Creates the overview folder in the cache when it is missing.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            document.writeTo(out);
        } finally {
            out.close();
            document.close();
        }
    }
}
