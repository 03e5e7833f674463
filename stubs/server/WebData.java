// Stand-in for the web service (see WebServer): its articles, suggestions and what the app sent.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN data of the web service (WebServer): the articles, the suggested articles per placement
 * and the words the chat recognises, read from a small JSON data file (web-data.json beside this
 * file), plus what the app sent at run time: the profile summaries per client key, the click
 * events and the chat history per chat key. Everything is kept in memory.
 */
public class WebData {

	private final JSONObject data;
	private final Map<String, JSONObject> summaries = new HashMap<>();
	private final List<String[]> clicks = new ArrayList<>();
	private final Map<String, List<String>> chats = new HashMap<>();
	private final Map<String, String> lists = new HashMap<>();
	private int nextKey = 1;

	public WebData(JSONObject data) {
		this.data = data;
	}

	public static WebData load(Path file) throws IOException, JSONException {
		return new WebData(new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
	}

	/** Articles of the language, newest (highest id) first; none in that language gives the English ones. */
	public synchronized List<JSONObject> articles(String lang) throws JSONException {
		List<JSONObject> result = byLanguage(data.getJSONArray("articles"), lang);
		if (result.isEmpty() && !"en".equals(lang)) {
			result = byLanguage(data.getJSONArray("articles"), "en");
		}
		result.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		return result;
	}

	private static List<JSONObject> byLanguage(JSONArray all, String lang) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (lang == null || lang.equals(item.optString("lang", "en"))) {
				result.add(item);
			}
		}
		return result;
	}

	public synchronized JSONObject config() throws JSONException {
		return data.getJSONObject("config");
	}

	/**
	 * The suggestions of a placement in the language, else the secondary language, else English.
	 * When the client sent a summary, suggestions whose topics it recorded most come first.
	 */
	public synchronized JSONObject suggest(String clientKey, String placement, String lang, String secondLang)
			throws JSONException {
		JSONArray all = data.getJSONArray("suggestions");
		List<JSONObject> found = new ArrayList<>();
		for (String l : new String[] {lang, secondLang, "en"}) {
			if (l == null || l.isEmpty() || !found.isEmpty()) {
				continue;
			}
			for (int i = 0; i < all.length(); i++) {
				JSONObject s = all.getJSONObject(i);
				if (placement != null && placement.equals(s.optString("placement")) && l.equals(s.optString("lang", "en"))) {
					found.add(s);
				}
			}
		}
		final JSONObject summary = clientKey == null ? null : summaries.get(clientKey);
		found.sort((a, b) -> Integer.compare(weight(summary, b), weight(summary, a)));
		JSONArray suggestions = new JSONArray();
		for (JSONObject s : found) {
			JSONObject out = new JSONObject();
			for (String name : new String[] {"key", "title", "annotation", "url", "imageUrl"}) {
				out.put(name, s.getString(name));
			}
			suggestions.put(out);
		}
		String listKey = placement + "-" + (nextKey++);
		lists.put(listKey, clientKey);
		JSONObject reply = new JSONObject();
		reply.put("suggestionListKey", listKey);
		reply.put("cacheSeconds", config().optLong("cacheSeconds", 3600));
		reply.put("suggestions", suggestions);
		return reply;
	}

	/** How often the client's summary counted the suggestion's topics (record, symptom, mood or pill types). */
	private static int weight(JSONObject summary, JSONObject suggestion) {
		if (summary == null) {
			return 0;
		}
		JSONArray topics = suggestion.optJSONArray("topics");
		JSONArray intervals = summary.optJSONObject("data") == null ? null
				: summary.optJSONObject("data").optJSONArray("intervals");
		if (topics == null || intervals == null) {
			return 0;
		}
		int total = 0;
		for (int i = 0; i < intervals.length(); i++) {
			JSONObject interval = intervals.optJSONObject(i);
			if (interval == null) {
				continue;
			}
			for (int t = 0; t < topics.length(); t++) {
				String topic = topics.optString(t);
				for (String group : new String[] {"recordCountByType", "symptomCountByType", "moodCountByType", "pillCountByType"}) {
					JSONObject counts = interval.optJSONObject(group);
					if (counts != null) {
						total += counts.optInt(topic, 0);
					}
				}
			}
		}
		return total;
	}

	/** Keeps the summary under its client key; an empty key gets a new one. Returns the key. */
	public synchronized String storeSummary(JSONObject summary) throws JSONException {
		JSONObject identification = summary.getJSONObject("identification");
		String key = identification.optString("clientKey", "");
		if (key.isEmpty()) {
			key = "client-" + (nextKey++);
		}
		summaries.put(key, summary);
		return key;
	}

	/** Records a click on a suggestion of a list this server gave out; false for an unknown list. */
	public synchronized boolean logClick(String clientKey, String listKey, String suggestionKey, String action) {
		if (listKey == null || !lists.containsKey(listKey)) {
			return false;
		}
		clicks.add(new String[] {clientKey, listKey, suggestionKey, action});
		return true;
	}

	public synchronized List<String[]> getClicks() {
		return new ArrayList<>(clicks);
	}

	/** Adds the question to the chat's history (a new chat key when none is given); returns the key. */
	public synchronized String addQuestion(String chatKey, String question) {
		String key = chatKey == null || chatKey.isEmpty() ? "chat-" + (nextKey++) : chatKey;
		chats.computeIfAbsent(key, k -> new ArrayList<>()).add(question);
		return key;
	}

	public synchronized List<String> getQuestions(String chatKey) {
		List<String> questions = chats.get(chatKey);
		return questions == null ? new ArrayList<>() : new ArrayList<>(questions);
	}

	/** The words of one vocabulary group ("moods", "symptoms", "screens"), mapped to the app's codes. */
	public synchronized Map<String, String> words(String group) throws JSONException {
		Map<String, String> result = new HashMap<>();
		JSONObject words = data.getJSONObject("chat").getJSONObject(group);
		for (Iterator<String> it = words.keys(); it.hasNext(); ) {
			String word = it.next();
			result.put(word, words.getString(word));
		}
		return result;
	}

	public synchronized JSONObject chatConfig() throws JSONException {
		return data.getJSONObject("chat");
	}
}
