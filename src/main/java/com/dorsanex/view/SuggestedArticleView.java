/*
 * Shows an article as one clickable row with its title, summary and image. A click reports the
 * article's key and source through the notification helper and opens the article's URL. setArticle
 * has to run before any click, because openArticle reads the article and source it stores. The
 * image loads on a background thread through ImageLoadTask. That task decodes the image scaled to
 * 70 dp and hides the image view if loading threw.
 */
package com.dorsanex.view;

import app.cycle.FeedItem;
import app.format.AppUtils;
import app.format.ServerAddress;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;

import java.io.InputStream;
import java.net.URL;

public class SuggestedArticleView extends LinearLayout {

	private Context context;
	private ImageView articleImage;
	private TextView titleView, summaryView;
	private FeedItem article;
	private String source;

	public SuggestedArticleView(Context context) {
		super(context);
		init(context, null);
	}

	public SuggestedArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SuggestedArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null)
			Log.d("SuggestedArticleView", attrs.toString());
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(LayoutIds.suggested_article, this);
		articleImage = (ImageView) findViewById(IdResources.article_image);
		titleView = (TextView) findViewById(IdResources.article_title);
		summaryView = (TextView) findViewById(IdResources.article_summary);
		setClickable(true);
		setFocusable(true);
		TypedValue outValue = new TypedValue();
		// Resolving selectableItemBackground from the theme gives the row the platform's standard
		// touch feedback.
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		setBackgroundResource(outValue.resourceId);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle();
			}
		});
	}

	private void openArticle() {
		getMainApp().getNotificationHelper().sendSuggestedArticleEvent(article.getKey(), source);
		AppUtils.openUrl(getContext(), article.getUrl());
	}

	private MainApplication getMainApp() {
		return (MainApplication) context.getApplicationContext();
	}

	public void setArticle(FeedItem article, String source) {
		this.article = article;
		this.source = source;

		titleView.setText(article.getTitle());
		summaryView.setText(article.getAnnotation());

		// Each call starts a fresh background load for the new article's image.
		new ImageLoadTask(articleImage).execute(new String[]{article.getImageUrl()});
	}

	/**
	 * Raw AsyncTask: doInBackground runs loadBitmap on a worker thread, and onPostExecute hands
	 * its result to showBitmap on the UI thread.
	 */
	private class ImageLoadTask extends AsyncTask {
		ImageView imageView;
		Exception error = null;

		public ImageLoadTask(ImageView imageView){
			this.imageView = imageView;
		}

		protected Bitmap loadBitmap(String... urls) {
			String url = urls[0];
			Bitmap bitmap = null;

			try {
				// 70 dp in pixels for the current screen is the decode target, e.g. 140 px at
				// density 2.0.
				float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
				// The stored image address goes through ServerAddress.resolve before a stream is
				// opened on it.
				InputStream in = new URL(ServerAddress.resolve(url)).openStream();
				bitmap = AppUtils.decodeScaledBitmap(in, (int)pixels);
				in.close();
			} catch (Exception e) {
				// Any exception is kept in error, which tells showBitmap to hide the image view
				// instead of showing it.
				error = e;
				e.printStackTrace();
			}

			return bitmap;
		}

		protected void showBitmap(Bitmap bitmap) {
			if (error == null) {
				imageView.setVisibility(VISIBLE);
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setVisibility(GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return loadBitmap((String[])objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			showBitmap((Bitmap)o);
		}
	}
}
