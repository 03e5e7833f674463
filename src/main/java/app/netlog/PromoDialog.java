/*
 * Shows a dialog with no title bar, holding a close image above a WebView that loads the given
 * URL. Each call to show builds a new dialog, layout and WebView in code.
 */
package app.netlog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PromoDialog {

    private Context context;
    private String url;
    private int imageResId;

    public PromoDialog(Context context, String url, int imageResId) {
        this.context = context;
        this.url = url;
        this.imageResId = imageResId;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Base layout
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 70% of the display height, truncated: a 2000-pixel display gives 1400 pixels.
        linearLayout.setMinimumHeight((int) (display.getHeight() * 0.7));

        // Close button
        ImageView closeImgView = new ImageView(context);
        LinearLayout.LayoutParams closeImgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the close image at the right end of its row in the vertical layout.
        closeImgParams.gravity = Gravity.RIGHT;
        closeImgView.setImageResource(imageResId);
        closeImgView.setLayoutParams(closeImgParams);
        linearLayout.addView(closeImgView);

        // WebView
        WebView webView = new WebView(context);
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the WebView the vertical space left below the close image.
        wvParams.weight = 1.0f;
        webView.setLayoutParams(wvParams);
        linearLayout.addView(webView);


        dialog.setContentView(linearLayout);
        // Lets the back key cancel the dialog as well as the close image.
        dialog.setCancelable(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(url);

        closeImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

}
