// Stand-in for the device's PDF renderer (PdfDocument's natives), which Robolectric does not have.
package host;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Registered for every run under Robolectric (robolectric.properties): a page's canvas keeps the
 * text drawn on it, and the document is written as a plain PDF of those lines in Helvetica.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Pages in the order finishPage received them; writeTo numbers their PDF objects in this
     * order, so a page that was started but never finished is not written.
     */
    private final List<TextCanvas> pages = new ArrayList<TextCanvas>();

    /** A page's canvas: each drawText becomes a line of the page's content stream. */
    static class TextCanvas extends Canvas {
        /**
         * Supplies the page height used to flip y in drawText, and the width and height written as
         * the page's MediaBox.
         */
        final PdfDocument.PageInfo info;
        /**
         * The page's content-stream text; writeTo uses its length as the stream's /Length.
         */
        final StringBuilder content = new StringBuilder();

        TextCanvas(PdfDocument.PageInfo info) {
            this.info = info;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Canvas y grows downward from the top and PDF y grows upward from the bottom, so y is
            // flipped against the page height: on an 842-high page, y 100 becomes 742.0.
            // Backslashes are escaped before parentheses so the escapes added for ( and ) are not
            // doubled. Only this drawText overload adds to the stream; other draw calls leave no
            // trace in the PDF.
            content.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", paint.getTextSize(),
                    x, info.getPageHeight() - y, text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
        }
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // Page's constructor is not public, so it is called by reflection with a TextCanvas;
        // finishPage later gets that same canvas back through getCanvas.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new TextCanvas(info)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The cast holds only for pages made by startPage above.
        pages.add((TextCanvas) page.getCanvas());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Entry i of this list becomes PDF object i+1: 1 is the catalog, 2 the page tree and 3 the
        // font, followed by a page object and its content stream for each page.
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        // A placeholder for the page tree, filled in at the end once the page object numbers are
        // known.
        objects.add("");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder kids = new StringBuilder();
        for (TextCanvas page : pages) {
            // With two pages, the first page is object 4 with content 5 and the second is object 6
            // with content 7, so kids becomes "4 0 R 6 0 R ".
            int number = objects.size() + 1;
            kids.append(number).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.info.getPageWidth() + " " + page.info.getPageHeight()
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (number + 1) + " 0 R >>");
            // The Length counts chars, which equals bytes because the file is written as
            // ISO-8859-1: any char outside that set becomes a single '?' byte.
            objects.add("<< /Length " + page.content.length() + " >>\nstream\n" + page.content + "endstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Entry 0 is the free-list head that an xref table must start with, so the table has one
        // more entry than there are objects.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is appended, so it points at that object's "n
            // 0 obj" line; the char length equals the byte offset for the same reason as the
            // stream Length.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref must give the byte offset of the "xref" keyword, which is where pdf ends
        // before the table is appended.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
