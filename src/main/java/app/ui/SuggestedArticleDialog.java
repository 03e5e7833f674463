/*
 * Presents up to three suggested articles in a dialog. The selected article fills the main slot
 * with its title, summary and large image; the others appear as smaller title-and-image rows. The
 * articles and the source come through the constructor; after a system recreation the no-arg
 * constructor leaves articles null and onCreate dismisses the dialog. onViewCreated binds the
 * text, then starts one ImageLoadTask per article, which downloads and scales the image in the
 * background and hands it to updateImage on the main thread. Tapping the main image, the read-more
 * button or the second or third row records an open with the tracker, along with source, and opens
 * the article's URL.
 */
package app.ui;

import app.cycle.FeedItem;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.format.ServerAddress;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.NotificationAction;
import com.dorsanex.MainApplication;
import com.dorsanex.StyleResources;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class SuggestedArticleDialog extends DialogFragment {

  private TextView titleView;
  private TextView firstTitle;
  private TextView secondTitle;
  private TextView summaryView;
  private ImageView mainImage;
  private ImageView firstImage;
  private ImageView secondImage;
  private LinearLayout firstLayout;
  private LinearLayout secondLayout;
  private LinearLayout thirdLayout;
  private CalendarModel settings;
  /**
   * Expected to hold one to three FeedItem objects; bitmaps and the layout slots have room for
   * three.
   */
  private List articles;
  /**
   * Never changed from 0 in this class, so the main slot always shows the first article.
   */
  private int selectedIndex = 0;
  private Bitmap[] bitmaps;
  private String source;

  /**
   * A raw AsyncTask whose input is a String array holding one image URL and whose result is a
   * Bitmap or null. index ties the result to a slot in bitmaps.
   */
  private class ImageLoadTask extends AsyncTask {

    Exception error = null;
    int index;

    public ImageLoadTask(int index) {
      this.index = index;
    }

    /**
     * Resolves the URL through ServerAddress and decodes the stream scaled to 150 dp in pixels,
     * for example 300 px at a display density of 2.0. On any exception it records the exception in
     * error and returns null.
     */
    protected Bitmap loadBitmap(String... urls) {
      String url = urls[0];
      Bitmap result = null;
      try {
        InputStream in = new URL(ServerAddress.resolve(url)).openStream();
        int custom_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        result = AppUtils.decodeScaledBitmap(in, custom_width);
        in.close();
      } catch (Exception e) {
        error = e;
        e.printStackTrace();
      }
      return result;
    }

    protected void showBitmap(Bitmap bitmap) {
      // A failed load passes null, which updateImage stores without touching the view.
      if (error == null)
        updateImage(bitmap, index);
      else
        updateImage(null, index);
    }

    @Override
    protected Object doInBackground(Object[] args) {
      return loadBitmap((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
      showBitmap((Bitmap) result);
    }

  }

  public SuggestedArticleDialog(List articles, String source) {
    this.articles = articles;
    bitmaps = new Bitmap[3];
    this.source = source;
  }

  /** For the system to recreate the dialog (rotation, process restore); it has no articles then. */
  public SuggestedArticleDialog() {
  }

  private MainApplication getApp() {
    return (MainApplication) getContext().getApplicationContext();
  }

  private void bindArticles() {
    int ind = 0;
    int counter = 0;

    // Row visibility follows the article count: one article hides the first row, two show two rows
    // and hide the third, and three show all. Any other count leaves the layout as inflated.
    if (articles.size() == 1) {
      firstLayout.setVisibility(View.GONE);
    } else if (articles.size() == 2) {
      firstLayout.setVisibility(View.VISIBLE);
      secondLayout.setVisibility(View.VISIBLE);
      thirdLayout.setVisibility(View.GONE);
    } else if (articles.size() == 3) {
      firstLayout.setVisibility(View.VISIBLE);
      secondLayout.setVisibility(View.VISIBLE);
      thirdLayout.setVisibility(View.VISIBLE);
    }

    // Walks the articles in order. The one at selectedIndex fills the main slot, and the rest fill
    // the first and second small slots by counter. The bitmaps are still null on the first bind,
    // so images appear only when the load tasks finish.
    for (Object object : articles) {
      FeedItem article = (FeedItem) object;
      if (ind == selectedIndex) {
        titleView.setText(article.getTitle());
        summaryView.setText(article.getAnnotation());
        mainImage.setImageBitmap(bitmaps[ind]);
      } else {
        if (counter == 0) {
          firstTitle.setText(article.getTitle());
          firstImage.setImageBitmap(bitmaps[ind]);
        } else if (counter == 1) {
          secondTitle.setText(article.getTitle());
          secondImage.setImageBitmap(bitmaps[ind]);
        }
        counter++;
      }
      ind++;
    }
  }

  /**
   * Index 0 updates the main image, 1 the first small image and 2 the second. This lines up with
   * bindArticles' slots while selectedIndex is 0.
   */
  private void updateImage(Bitmap bitmap, int index) {
    Log.d("SuggestedArticleDialog", "updateImageView: " + index);
    bitmaps[index] = bitmap;
    // A null bitmap is stored, but the image views are left as they are.
    if (bitmap == null) return;
    if (index == 0) {
      mainImage.setImageBitmap(bitmap);
      mainImage.setVisibility(View.VISIBLE);
    } else if (index == 1) {
      firstImage.setImageBitmap(bitmap);
      firstImage.setVisibility(View.VISIBLE);
    } else if (index == 2) {
      secondImage.setImageBitmap(bitmap);
      secondImage.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getTheme() {
    return StyleResources.DialogTheme;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The model is cached here so the button backgrounds in onViewCreated can use its app theme.
    settings = ((MainApplication) context.getApplicationContext()).getCalendarModel();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated dialog has lost its articles, so it closes.
    if (articles == null) {
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.dialog_suggested_article, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    titleView = v.findViewById(IdResources.add_title);
    firstTitle = v.findViewById(IdResources.add_first_title);
    secondTitle = v.findViewById(IdResources.add_second_title);
    summaryView = v.findViewById(IdResources.add_content);
    mainImage = v.findViewById(IdResources.add_icon);
    firstImage = v.findViewById(IdResources.add_first_icon);
    secondImage = v.findViewById(IdResources.add_second_icon);
    firstLayout = v.findViewById(IdResources.add_first_layout);
    secondLayout = v.findViewById(IdResources.add_second_layout);
    thirdLayout = v.findViewById(IdResources.add_third_layout);
    bindArticles();
    // Article 0 is always loaded, so the list must hold at least one article. Articles 1 and 2 are
    // loaded only when the list is long enough.
    new ImageLoadTask(0).execute(new String[]{((FeedItem) articles.get(0)).getImageUrl()});
    if (articles.size() > 1)
      new ImageLoadTask(1).execute(new String[]{((FeedItem) articles.get(1)).getImageUrl()});
    if (articles.size() > 2)
      new ImageLoadTask(2).execute(new String[]{((FeedItem) articles.get(2)).getImageUrl()});

    // This read-more button and the main image both record and open the article at selectedIndex.
    Button closeButton = v.findViewById(IdResources.add_read_more_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getApp().getArticleTracker().trackArticleOpen(((FeedItem)articles.get(selectedIndex)).getKey(), source);
        AppUtils.openUrl(getContext(), ((FeedItem)articles.get(selectedIndex)).getUrl());
      }
    });

    mainImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getApp().getArticleTracker().trackArticleOpen(((FeedItem)articles.get(selectedIndex)).getKey(), source);
        AppUtils.openUrl(getContext(), ((FeedItem)articles.get(selectedIndex)).getUrl());
      }
    });

    ImageButton closeDialogButton = v.findViewById(IdResources.add_close_button);
    closeDialogButton.setBackgroundDrawable(ButtonDrawables.createPressableDrawable(settings.getAppTheme(), getContext()));
    closeDialogButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    ImageButton moreArticlesButton = v.findViewById(IdResources.add_more_button);
    moreArticlesButton.setBackgroundDrawable(ButtonDrawables.createPressableDrawable(settings.getAppTheme(), getContext()));
    moreArticlesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the full list of suggested articles; this dialog is not dismissed by the tap.
        Intent intent = new Intent(NotificationAction.SUGGESTED_ARTICLES.getAction(getContext()));
        startActivity(intent);
      }
    });

    // secondLayout opens article 1 and thirdLayout opens article 2. These fixed indices do not
    // depend on selectedIndex.
    secondLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getApp().getArticleTracker().trackArticleOpen(((FeedItem)articles.get(1)).getKey(), source);
        AppUtils.openUrl(getContext(), ((FeedItem)articles.get(1)).getUrl());
      }
    });

    thirdLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getApp().getArticleTracker().trackArticleOpen(((FeedItem)articles.get(2)).getKey(), source);
        AppUtils.openUrl(getContext(), ((FeedItem)articles.get(2)).getUrl());
      }
    });

  }

}
