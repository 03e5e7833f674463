/*
 * Keeps a cached list of ShareLink articles and renders their titles in a ListView. Each onResume
 * calls fetchIfStale, which runs WebModule.fetchArticles on a background AsyncTask and then copies
 * the result back on the main thread. The articles list and the adapter are kept in the same
 * order, so a tapped row position is also the article's position in the list. The fetching flag
 * and lastFetchTime together decide when a new fetch may start. The banner is rebuilt on every
 * fetchIfStale call, whether or not a fetch starts.
 */
package app.ui;

import app.cycle.FeedItem;
import app.cycle.ShareLink;
import app.cycle2.WebArticlePrefs;
import app.cycle2.WebModule;
import app.data.PreferenceStorage;
import app.format.AppUtils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.view.SuggestedArticleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles tab (tab 3 of the main screen): the article list of the content server, fetched in the
 * background and again when it is older than an hour or a newer article was announced, with the
 * suggested articles of the ARTICLES_BANNER placement above it. Tapping an article opens it.
 */
public class ArticlesFragment extends BaseFragment {

    /**
     * One hour, the same interval WebModule waits between its checks for a newer article.
     */
    private static final long STALE_AFTER_MS = 60 * 60 * 1000;

    /**
     * The views below are bound in onViewCreated, so fetchIfStale and everything it calls must run
     * after that.
     */
    private ListView listView;
    private TextView emptyText;
    private LinearLayout bannerLayout;
    /**
     * The data behind the rows. It is replaced only after a successful fetch, so after a failure
     * the rows shown so far stay in place.
     */
    private final List<ShareLink> articles = new ArrayList<ShareLink>();
    private ArrayAdapter<String> adapter;
    /**
     * A value of 0 means never fetched. The field is set only when a fetch succeeds.
     */
    private long lastFetchTime = 0;
    /**
     * Set before a fetch starts and cleared when it completes, so a second onResume during a slow
     * fetch does not start another task.
     */
    private boolean fetching = false;

    /**
     * The application's getNotificationHelper result serves as the WebModule. The cast requires
     * the application class to be MainApplication.
     */
    private WebModule getWebModule() {
        return ((MainApplication) getContext().getApplicationContext()).getNotificationHelper();
    }

    /**
     * Fetches the list when it was never fetched, is older than an hour or a newer article than
     * the last one viewed was announced; a fetch already running is not started twice.
     */
    public void fetchIfStale() {
        // A detached fragment has no context to read preferences or build views with, so the call
        // does nothing then.
        if (getContext() == null || fetching) {
            return;
        }
        // Example: a fetch 30 minutes ago gives 1,800,000 ms, which is not over 3,600,000, so the
        // list is not stale. It is still refetched if an unread article is flagged.
        boolean stale = lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime > STALE_AFTER_MS;
        if (stale || WebArticlePrefs.create(getContext()).hasUnreadArticle()) {
            fetchArticles();
        }
        // Runs even when no fetch starts, so the banner reflects the current preferences on every
        // resume.
        showBanner();
    }

    private void fetchArticles() {
        fetching = true;
        emptyText.setText(AppStrings.loadingMessage);
        // The loading text is visible only while there are no rows yet; a refresh over an existing
        // list hides it.
        emptyText.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
        // Read on the main thread before the task starts, because getContext may already be null
        // by the time the background work runs.
        final WebModule webModule = getWebModule();
        new AsyncTask<Void, Void, Void>() {
            // The result is raw-typed, so its elements are used as ShareLink only when updateList
            // iterates the articles list.
            private List result;
            private Exception error;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Runs off the main thread. Any exception is caught and stored so that
                    // onPostExecute can report it.
                    result = webModule.fetchArticles();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared before the context check, so a fragment that detached mid-fetch can
                // still start a new fetch after it is reattached.
                fetching = false;
                if (getContext() == null) {
                    return;
                }
                // A failed fetch keeps the list shown so far and is tried again on the next call.
                if (error == null) {
                    lastFetchTime = System.currentTimeMillis();
                    articles.clear();
                    articles.addAll(result);
                }
                // Redrawn on failure too, so an empty list can switch from the loading text to the
                // failure text.
                updateList(error != null);
            }
        }.execute();
    }

    private void updateList(boolean failed) {
        // Rebuilt from articles in the same order, which keeps adapter positions equal to article
        // positions for the click handler.
        adapter.clear();
        for (ShareLink article : articles) {
            adapter.add(article.getShareTitle());
        }
        adapter.notifyDataSetChanged();
        if (articles.isEmpty()) {
            emptyText.setText(failed ? AppStrings.articlesLoadFailed : AppStrings.noArticles);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three suggestions of the ARTICLES_BANNER placement while suggested articles are
     * on, and asks WebModule to refresh that placement.
     */
    private void showBanner() {
        // Old suggestion views are cleared first, so repeated calls never stack up duplicates.
        bannerLayout.removeAllViews();
        PreferenceStorage prefs = new PreferenceStorage(getContext());
        if (!prefs.isSuggestedArticlesActive() || !prefs.isSuggestedArticlesTabActive()) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        WebModule webModule = getWebModule();
        // The refresh is requested before the read. The read gets whatever WebModule holds at that
        // moment.
        webModule.updateSuggestedArticleList("ARTICLES_BANNER");
        List suggestions = webModule.getSuggestedArticles("ARTICLES_BANNER");
        // At most three suggestions are shown, even when more are available.
        for (int i = 0; i < suggestions.size() && i < 3; i++) {
            SuggestedArticleView view = new SuggestedArticleView(getContext());
            view.setArticle((FeedItem) suggestions.get(i), webModule.getSuggestionMessage("ARTICLES_BANNER"));
            bannerLayout.addView(view);
        }
        bannerLayout.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_articles, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) rootView.findViewById(IdResources.articleList);
        emptyText = (TextView) rootView.findViewById(IdResources.articlesEmptyText);
        bannerLayout = (LinearLayout) rootView.findViewById(IdResources.articlesBanner);
        // Starts empty; rows arrive only through updateList.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes articles directly, which is valid because updateList fills
                // the adapter in the same order.
                AppUtils.openUrl(getContext(), articles.get(position).getUrl());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchIfStale();
    }
}
