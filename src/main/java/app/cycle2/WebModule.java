/*
 * Connects the app to a suggestion service (config, per-placement lists, click events, profile
 * summaries, chat) and to a content endpoint (article list and latest id). Background calls run in
 * AsyncTask.doInBackground and apply results in onPostExecute, which updates the placement cache,
 * stored preferences and the listener. fetchArticles and sendChatRequest instead block their
 * caller. Suggestion-service requests other than chat send the client key from PreferenceStorage,
 * and a successful profile summary replaces it. List, config, event and summary requests are
 * skipped while suggested articles are inactive.
 */
package app.cycle2;

import app.cycle.ChatConfig;
import app.cycle.CalendarDate;
import app.cycle.ProfileSummary;
import app.cycle.ShareLink;
import app.cycle.SuggestedArticles;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.ServerAddress;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebModule {

    private static String TAG = "WebModule";

    /**
     * May stay null, in which case refresh results are stored but nobody is told. It is read only
     * in onPostExecute, so callbacks arrive on the main thread.
     */
    private SuggestionListener listener;
    /**
     * Keyed by placement name and holding SuggestedArticles. A placement not seeded here makes
     * the getters below throw NullPointerException.
     */
    private Map cache;
    /**
     * Held for the object's lifetime and passed to every PreferenceStorage, AppUtils and
     * prefs-factory call below.
     */
    private Context context;
    /**
     * Wall-clock millis of the last refresh launch; 0 means never, so the first refreshIfStale
     * always runs. It is set when the request starts, not when it succeeds, so a failed fetch
     * still waits a full interval before the next try.
     */
    private long lastRefreshTime = 0;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; refreshIfStale needs strictly more than this to
     * have elapsed.
     */
    private long refreshIntervalMs = 60 * 60 * 1000;

    /**
     * Empty selects the default chat segment; see getPathPrefix for how other values are
     * normalised.
     */
    private String pathPrefix = "";

    /**
     * Seeds three placements with empty SuggestedArticles, so the getters work for them before any
     * fetch and updateSuggestedArticleList consults the seeded entry's expiry on its first call.
     */
    public WebModule(Context context) {
        this.context = context;
        this.cache = new HashMap();
        this.cache.put("HOME_BANNER", new SuggestedArticles());
        this.cache.put("ARTICLES_BANNER", new SuggestedArticles());
        this.cache.put("SAVE_RECORD_POPUP", new SuggestedArticles());
    }

    /**
     * Reports a click as a GET with four query parameters, called on a background thread from
     * sendSuggestedArticleEvent. The response body is drained but its content does not affect
     * anything, so only exceptions from connecting or reading reach the caller.
     */
    private void logSuggestedArticleEvent(String sArticleKey, String sListKey) throws IOException {
        PreferenceStorage prefs = new PreferenceStorage(context);

        List params = new ArrayList();

        StringBuffer sbParams = new StringBuffer();
        // appendParam adds & only before the second and later pairs, giving
        // clientKey=..&suggestionListKey=..&suggestionKey=..&action=CLICK.
        appendParam(sbParams, "clientKey", prefs.getSuggestedClientKey());
        appendParam(sbParams, "suggestionListKey", sListKey);
        appendParam(sbParams, "suggestionKey", sArticleKey);
        appendParam(sbParams, "action", "CLICK");

        String urlStr = "https://service.example".concat("/suggart/eventlog_v1");
        URL url = new URL(ServerAddress.resolve(urlStr + "?" + sbParams.toString()));
        Log.d(TAG, "updateSuggestedArticleEvent: " + sbParams);

        URLConnection urlConnection = url.openConnection();
        // Both timeouts are 60 s, so a stalled server holds the background thread at most that
        // long for the connect and for each read.
        urlConnection.setReadTimeout(60000);
        urlConnection.setConnectTimeout(60000);
        urlConnection.setDoOutput(false);

        // For an HTTP connection this performs the request and throws IOException on an error
        // status, which is how server failures reach the caller.
        InputStream in = urlConnection.getInputStream();
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            // Closing in finally releases the connection's stream even when decoding or reading
            // throws.
            in.close();
        }
    }

    /**
     * Builds URL-encoded name=value pairs. For example, on an empty buffer, lang with "pt BR"
     * appends lang=pt+BR. A null value still appends "name=" with nothing after it rather than
     * dropping the pair. UTF-8 is a charset every JVM must support, so the raw-value fallback
     * cannot run.
     */
    private void appendParam(StringBuffer sb, String name, String value) {
        if (sb.length() > 0) {
            sb.append("&");
        }
        sb.append(name).append("=");
        if (value != null) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        }
    }

    /**
     * Empty pathPrefix gives /ia. Otherwise every slash is stripped and one leading slash added,
     * so "v2/", "/v2" and "v2" all give /v2, and "/" alone gives "/".
     */
    private String getPathPrefix() {
        if (this.pathPrefix.isEmpty()) {
            return "/ia";
        } else {
            return "/".concat(pathPrefix.replace("/", ""));
        }
    }

    /**
     * POSTs lang and latest=1 as a form body to the content endpoint, then reads the whole reply
     * as one object through ShareLink and returns its link id. A parse failure returns -1, while
     * IOExceptions propagate to refreshLatestTimestamp's task.
     */
    private long fetchLatestTimestamp() throws IOException {

        StringBuffer sbParams = new StringBuffer();
        appendParam(sbParams, "lang", AppUtils.getAppLanguage(context));
        appendParam(sbParams, "latest", "1");

        String urlStr = "https://www.content.example".concat("/mobile");
        URL url = new URL(ServerAddress.resolve(urlStr));
        URLConnection urlConnection = url.openConnection();

        urlConnection.setReadTimeout(60000);
        urlConnection.setConnectTimeout(60000);
        // With output enabled, HttpURLConnection sends the written body as a POST rather than a
        // GET.
        urlConnection.setDoOutput(true);

        OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
        osw.write(sbParams.toString());
        // The flush pushes the form body out before getInputStream asks for the response.
        osw.flush();

        InputStream in = urlConnection.getInputStream();
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            in.close();
        }

        String responseStr = writer.toString();

        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            ShareLink config = new ShareLink(jsonObj);
            return config.getLinkId();

        } catch (JSONException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * GETs the configuration for the stored client key and passes the parsed object to
     * SuggestedArticleConfig.saveConfig, whose values sendSummary later reads. A non-JSON reply is
     * only logged and saveConfig is not called. Network errors propagate to
     * updateSuggestedArticleConfig's task.
     */
    private void fetchSuggestedArticleConfig() throws IOException {
        PreferenceStorage prefs = new PreferenceStorage(context);

        List params = new ArrayList();

        StringBuffer sbParams = new StringBuffer();
        appendParam(sbParams, "clientKey", prefs.getSuggestedClientKey());

        String urlStr = "https://service.example".concat("/suggart/config_v1");
        URL url = new URL(ServerAddress.resolve(urlStr + "?" + sbParams.toString()));
        Log.d(TAG, "getSuggestedArticleConfig: " + sbParams);

        URLConnection urlConnection = url.openConnection();
        urlConnection.setReadTimeout(60000);
        urlConnection.setConnectTimeout(60000);
        urlConnection.setDoOutput(false);

        InputStream in = urlConnection.getInputStream();
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            in.close();
        }

        String responseStr = writer.toString();
        Log.d(TAG, "getSuggestedArticleConfig: " + responseStr);

        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            SuggestedArticleConfig config = SuggestedArticleConfig.create(context);
            config.saveConfig(jsonObj);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the reply is not valid JSON. updateSuggestedArticleList does not put that
     * null into the cache.
     */
    private SuggestedArticles fetchSuggestedArticleList(String placement) throws IOException {
        PreferenceStorage prefs = new PreferenceStorage(context);

        StringBuffer sbParams = new StringBuffer();
        appendParam(sbParams, "clientKey", prefs.getSuggestedClientKey());
        appendParam(sbParams, "language", AppUtils.getAppLanguage(context));
        // secondaryLanguage is sent only when the app language is not "en" and the stored
        // secondary language is non-empty. For example, language=de with a stored "en" adds
        // secondaryLanguage=en, but language=en never adds it. A null stored value would throw
        // here, because equals is called on it.
        if (!AppUtils.getAppLanguage(context).equals("en") &&
                !prefs.getSuggestedArticlesSecondaryLang().equals("")) {
            appendParam(sbParams, "secondaryLanguage", prefs.getSuggestedArticlesSecondaryLang());
        }
        appendParam(sbParams, "placement", placement);

        String urlStr = "https://service.example".concat("/suggart/suggest_v1");
        URL url = new URL(ServerAddress.resolve(urlStr + "?" + sbParams.toString()));
        Log.d(TAG, "getSuggestedArticleList: " + sbParams);

        URLConnection urlConnection = url.openConnection();
        urlConnection.setReadTimeout(60000);
        urlConnection.setConnectTimeout(60000);
        urlConnection.setDoOutput(false);

        InputStream in = urlConnection.getInputStream();
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            in.close();
        }

        String responseStr = writer.toString();
        Log.d(TAG, "getSuggestedArticleList: " + responseStr);

        SuggestedArticles articles = null;

        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            articles = new SuggestedArticles(jsonObj);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return articles;
    }

    /**
     * POSTs the summary JSON and returns the reply's clientKey, which sendProfileSummaryAsync
     * stores. A null or empty serialization skips the request and returns "". Reply lines are
     * trimmed and joined before parsing, so a multi-line JSON reply still parses as one object.
     */
    private String sendProfileSummary(ProfileSummary summary) throws IOException {
        String json = summary.toJson(context);
        if (json == null || json.length() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Log.d(TAG, "sendProfileSummary: " + json);

        URL url = new URL(ServerAddress.resolve("https://service.example".concat("/suggart/summary_v1")));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");
        con.setReadTimeout(60000);
        con.setConnectTimeout(60000);
        con.setDoOutput(true);

        try (OutputStream os = con.getOutputStream()) {
            byte[] input = json.getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                sb.append(responseLine.trim());
            }
        }

        Log.d(TAG, "sendProfileSummary: " + sb);
        String returnKey = "";
        try {
            JSONObject jsonObj = new JSONObject(sb.toString());
            // get throws JSONException when clientKey is absent, which leaves returnKey as "". A
            // non-string value throws ClassCastException instead, which propagates to the
            // background task.
            returnKey = (String) jsonObj.get("clientKey");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return returnKey;
    }

    /**
     * Runs fetchLatestTimestamp off the main thread; on success onPostExecute stores the id with
     * setLatestArticleId and then notifies the listener. A -1 from a parse failure is not an
     * exception, so it is stored and reported like a real id.
     */
    private void refreshLatestTimestamp() {
        new AsyncTask<Void, Void, Void>() {
            private long latestId = -1;
            private Exception exception;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.logValue("asyncTask", 40);

                try {
                    latestId = fetchLatestTimestamp();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    exception = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.logValue("asyncTask", 41);

                if (exception == null) {
                    WebArticlePrefs.create(context).setLatestArticleId(latestId);
                    if (listener != null) {
                        listener.onLatestRefreshed();
                    }
                }
            }

        }.execute();
    }

    private void sendProfileSummaryAsync(ProfileSummary summary) {

        PreferenceStorage prefs = new PreferenceStorage(context);
        if (!prefs.isSuggestedArticlesActive()) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            private String result;
            private Exception exception;
            // The task's own PreferenceStorage, used both to stamp the current client key and to
            // store the returned one.
            private PreferenceStorage prefs = new PreferenceStorage(context);

            @Override
            protected void onPreExecute() {
                // onPreExecute runs before doInBackground on the thread that called execute, so
                // the summary carries the key stored when the task was launched.
                summary.setClientKey(prefs.getSuggestedClientKey());
            }

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.logValue("asyncTask", 45);

                try {
                    result = sendProfileSummary(summary);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.logValue("asyncTask", 46);

                // Only a non-empty returned key replaces the stored one, so a failed request or an
                // empty reply keeps the previous client key.
                if (exception == null && result != null && result.length() > 0) {
                    prefs.setSuggestedClientKey(result);
                }
            }

        }.execute();
    }

    /**
     * Skips the fetch while the cached entry's getExpiresAt() is still in the future. For example,
     * an expiry one minute ahead returns early, while an expiry equal to or before now fetches. A
     * placement absent from the cache always fetches and is added on success. Nothing marks a
     * fetch as running, so repeated calls before completion each start a request, and the last to
     * finish is cached.
     */
    public void updateSuggestedArticleList(String placement) {
        PreferenceStorage prefs = new PreferenceStorage(context);
        if (!prefs.isSuggestedArticlesActive()) {
            return;
        }

        Log.d(TAG, "updateSuggestedArticleList = " + placement);
        if (cache.get(placement) != null) {
            Date now = new Date();
            if (((SuggestedArticles) cache.get(placement)).getExpiresAt() > now.getTime()) {
                Log.d(TAG, "placement: " + placement + ", still has valid cache.");
                return;
            }
        }

        new AsyncTask<Void, Void, Void>() {
            private SuggestedArticles result;
            private Exception exception;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.logValue("asyncTask", 42);

                try {
                    result = fetchSuggestedArticleList(placement);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.logValue("asyncTask", 43);

                // A null result after a parse failure is handled like a network failure: the old
                // entry is cleared rather than removed.
                if (exception == null && result != null) {
                    cache.put(placement, result);
                    if (listener != null) {
                        // Only a successful fetch notifies the listener; the failure branch below
                        // changes the cache without any callback.
                        listener.onPlacementUpdated(placement);
                    }
                } else if (cache.get(placement) != null) {
                    ((SuggestedArticles) cache.get(placement)).clear();
                }
            }

        }.execute();
    }

    /**
     * synchronized so two callers cannot both see a stale lastRefreshTime and launch two
     * refreshes. currentDate only guards against null; elapsed time comes from
     * System.currentTimeMillis. For example, if the last launch was at t, a call at t+3,600,001 ms
     * refreshes but one at t+3,600,000 does not.
     */
    public synchronized void refreshIfStale(Date currentDate) {
        if (currentDate == null) {
            return;
        }

        if (lastRefreshTime == 0 ||
                (lastRefreshTime != 0 && (System.currentTimeMillis() - lastRefreshTime) > refreshIntervalMs)) {
            lastRefreshTime = System.currentTimeMillis();
            refreshLatestTimestamp();
        }
    }

    /**
     * Blocks the caller while it POSTs lang to the content endpoint, and returns the parsed
     * ShareLink entries in reply order. Entries that fail to parse are skipped, and a reply
     * without an articles array yields an empty list. When any entry parsed, topId is saved as the
     * latest viewed id. That is index 0's link id, or -1 when index 0 itself failed to parse.
     */
    public List fetchArticles() throws IOException {
        List suggestions = new ArrayList();

        StringBuffer sbParams = new StringBuffer();
        appendParam(sbParams, "lang", AppUtils.getAppLanguage(context));

        String urlStr = "https://www.content.example".concat("/mobile");
        URL url = new URL(ServerAddress.resolve(urlStr));
        URLConnection urlConnection = url.openConnection();

        urlConnection.setReadTimeout(60000);
        urlConnection.setConnectTimeout(60000);
        urlConnection.setDoOutput(true);

        OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
        osw.write(sbParams.toString());
        osw.flush();

        InputStream in = urlConnection.getInputStream();
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            in.close();
        }

        String responseStr = writer.toString();

        long topId = -1;

        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            JSONArray allObj = jsonObj.getJSONArray("articles");

            if (allObj.length() > 0) {
                for (int i = 0; i < allObj.length(); i++) {
                    try {
                        ShareLink article = new ShareLink(allObj.getJSONObject(i));
                        suggestions.add(article);

                        if (i == 0) {
                            topId = article.getLinkId();
                        }
                    } catch (JSONException ex) {
                    }
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (suggestions.size() > 0) {
            WebArticlePrefs.create(context).setLatestViewedArticleId(topId);
        }

        return suggestions;
    }

    /**
     * Reads whatever is cached without starting a fetch: the empty seeded entry before any
     * success, or the cleared entry after a failed refresh.
     */
    public String getSuggestionMessage(String placement) {
        return ((SuggestedArticles) cache.get(placement)).getKey();
    }

    /**
     * Same lookup as getSuggestionMessage, returning the entry's suggestion list instead of its
     * key.
     */
    public List getSuggestedArticles(String placement) {
        return ((SuggestedArticles) cache.get(placement)).getSuggestions();
    }

    /**
     * Rate-limited by the stored config: unless override is set, it returns when fewer than
     * getMinSecondsBetweenCalls seconds have passed since the last summary. With 300 s and a last
     * summary 200 s ago nothing is sent. At exactly 300 s the comparison 300000 < 300000 is false,
     * so it proceeds.
     */
    public void sendSummary(CalendarModel model, boolean override) {
        SuggestedArticleConfig config = SuggestedArticleConfig.create(context);

        long summaryIntervalInMS = config.getMinSecondsBetweenCalls() * 1000L;
        Date date = new Date();
        if ((date.getTime() - config.getLastSummaryTimestamp() < summaryIntervalInMS) && !override) {
            return;
        }

        CalendarDate currDate = CalendarDate.today();
        ProfileSummary summary = new ProfileSummary(currDate, config.getSummaryIntervalDays());
        // Adds records for getMaxSummaryInterval days counting back from today, today included.
        // With 7 it covers today and the six days before, independent of the
        // getSummaryIntervalDays value given to the constructor.
        for (int d = 0; d < config.getMaxSummaryInterval(); d++) {
            summary.addRecords(model.getRecordsOn(currDate));
            currDate = currDate.plusDays(-1);
        }
        summary.setApplicationMode(model.getProfile().getApplicationMode().name());

        sendProfileSummaryAsync(summary);

        // Stored as soon as the task is launched and before its outcome is known. It is also
        // stored when sendProfileSummaryAsync returned early because suggestions are inactive.
        config.setLastSummaryTimestamp(date.getTime());
    }

    /**
     * Blocks the caller while it POSTs to the chat endpoint under getPathPrefix. If any put
     * throws, that field and every later one are left out, and the request is still sent. A 200
     * reply that is not JSON returns the default ChatConfig created up front.
     */
    public ChatConfig sendChatRequest(String userMessage, String fullPrompt, String debugCmd) throws IOException {
        PreferenceStorage prefs = new PreferenceStorage(context);

        JSONObject jsonQuery = new JSONObject();
        ChatConfig chatConfig = new ChatConfig();
        try {
            jsonQuery.put("userTextMessage", userMessage);
            jsonQuery.put("chatKey", fullPrompt);
            jsonQuery.put("currentDate", CalendarDate.today().toJson());

            jsonQuery.put("localeCode", AppUtils.getAppLocale(context).toString());
            jsonQuery.put("sessionId", prefs.getAccountToken());
            jsonQuery.put("debugCommand", debugCmd);

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        String json = jsonQuery.toString();
        StringBuilder sb = new StringBuilder();
        Log.d(TAG, "sendChatRequest: " + json);

        URL url = new URL(ServerAddress.resolve("https://service.example".concat(getPathPrefix()).concat("/chat_v1")));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");
        con.setReadTimeout(60000);
        con.setConnectTimeout(60000);
        con.setDoOutput(true);

        try (OutputStream os = con.getOutputStream()) {
            byte[] input = json.getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        // getResponseCode sends the request and returns the status without throwing on error
        // codes. For example, 503 yields a ChatConfig built from "SERVER ERROR (503)".
        int responseCode = con.getResponseCode();
        if (responseCode == 200) {
            // A read failure is only logged, and whatever text was collected before it is still
            // parsed below.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    sb.append(responseLine.trim());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.d(TAG, "sendChatResponse: " + sb);
            JSONObject jsonObj = null;

            try {
                jsonObj = new JSONObject(sb.toString());
                chatConfig = new ChatConfig(jsonObj);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else {
            chatConfig = new ChatConfig("SERVER ERROR (" + responseCode + ")");
        }

        return chatConfig;
    }

    /**
     * Fire-and-forget: failures are only logged in onPostExecute, with no retry and no listener
     * callback.
     */
    public void sendSuggestedArticleEvent(String suggestionKey, String suggestionListKey) {
        PreferenceStorage prefs = new PreferenceStorage(context);
        if (!prefs.isSuggestedArticlesActive()) {
            return;
        }
        Log.d(TAG, "sendSuggestedArticleEvent");

        new AsyncTask<Void, Void, Void>() {
            private Exception exception;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.logValue("asyncTask", 47);

                try {
                    logSuggestedArticleEvent(suggestionKey, suggestionListKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.logValue("asyncTask", 48);

                if (exception != null) {
                    Log.d(TAG, exception.toString());
                }
            }

        }.execute();
    }

    /**
     * Takes effect on the next sendChatRequest. A null argument makes getPathPrefix throw
     * NullPointerException, because it calls isEmpty.
     */
    public void setPathPrefix(String pathRoot) {
        this.pathPrefix = pathRoot;
    }

    /**
     * The main screen's names for the calls above: sendQuery = sendChatRequest, setChatUrl =
     * setPathPrefix, showBanner = updateSuggestedArticleList, syncProfile = sendSummary,
     * trackArticleOpen = sendSuggestedArticleEvent (the source is the suggestion list key).
     */
    public ChatConfig sendQuery(String userMessage, String chatKey, String debugCmd) throws IOException {
        return sendChatRequest(userMessage, chatKey, debugCmd);
    }

    public void setChatUrl(String pathRoot) {
        setPathPrefix(pathRoot);
    }

    public void showBanner(String placement) {
        updateSuggestedArticleList(placement);
    }

    public void syncProfile(CalendarModel model, boolean override) {
        sendSummary(model, override);
    }

    public void trackArticleOpen(String suggestionKey, String suggestionListKey) {
        sendSuggestedArticleEvent(suggestionKey, suggestionListKey);
    }

    /**
     * Called when the main screen resumes: refreshes the suggested-article config and, at most
     * hourly, checks for a newer article.
     */
    public void resume() {
        // Both calls only launch background work, so neither waits for the other to finish.
        updateSuggestedArticleConfig();
        refreshIfStale(new Date());
    }

    /**
     * Replaces any earlier listener, and null stops callbacks. Running tasks read the field when
     * they finish, so they report to whichever listener is set at that moment.
     */
    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * Runs fetchSuggestedArticleConfig in the background; the saved values apply from the next
     * sendSummary, and failures are only logged.
     */
    public void updateSuggestedArticleConfig() {
        PreferenceStorage prefs = new PreferenceStorage(context);
        if (!prefs.isSuggestedArticlesActive()) {
            return;
        }

        Log.d(TAG, "updateSuggestedArticleConfig");

        new AsyncTask<Void, Void, Void>() {
            private Exception exception;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.logValue("asyncTask", 47);

                try {
                    fetchSuggestedArticleConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.logValue("asyncTask", 48);

                if (exception != null) {
                    Log.d(TAG, exception.toString());
                }
            }

        }.execute();
    }
}
